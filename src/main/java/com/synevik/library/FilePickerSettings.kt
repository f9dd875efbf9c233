/*
 * Keeps the file picker's options and its current selection in one process-wide object, so every
 * picker screen reads and changes the same state. Selected paths sit in two lists, images (type 1)
 * and files (type 2), and each add checks the shared cap. Setting the cap clears both selections
 * and the file types, so it must come before initFileTypes and any selection.
 */
package com.synevik.library

import com.synevik.library.utils.file_picker.ScreenOrientation

object FilePickerSettings {
    private var selectedImages: ArrayList<String> = arrayListOf()
    private var selectedFiles: ArrayList<String> = arrayListOf()
    private var fileTypes: MutableSet<FileType> = mutableSetOf()
    private var sortMode: SortOrder = SortOrder.BY_NAME
    /**
     * -1 means no cap; any other value caps the combined count of images and files.
     */
    private var maxFiles: Int = -1
    private var title: String? = null
    private var sourceName: String? = null
    private var screenOrientation: ScreenOrientation = ScreenOrientation.UNSPECIFIED
    private var canSelect: Boolean = true
    private var allowMultiple: Boolean = false
    private var allowCamera: Boolean = false
    private var unlimited: Boolean = false
    private var showRecents: Boolean = true
    private var showDetails: Boolean = true
    private var cameraIcon: Int = R.drawable.ic_hc_camera
    private var showPreview: Boolean = false

    val selectedCount: Int
        get() = selectedImages.size + selectedFiles.size


    /**
     * Returns a fresh copy of the set, while the two selection getters below return the live
     * lists.
     */
    val fileTypes_: ArrayList<FileType> get() = ArrayList(fileTypes)
    val maxFiles_: Int get() = maxFiles
    val sourceName_: String? get() = sourceName
    val selectedFiles_: ArrayList<String> get() = selectedFiles
    val selectedImages_: ArrayList<String> get() = selectedImages
    val sortMode_: SortOrder get() = sortMode
    val title_: String? get() = title
    /**
     * Needs both no cap and the unlimited flag.
     */
    val unlimited_: Boolean get() = maxFiles == -1 && unlimited
    val showRecents_: Boolean get() = showRecents
    val showPreview_: Boolean get() = showPreview
    val showDetails_: Boolean get() = showDetails
    val allowCamera_: Boolean get() = allowCamera
    val cameraIcon_: Int get() = cameraIcon
    val canSelect_: Boolean get() = canSelect
    val allowMultiple_: Boolean get() = allowMultiple

    /** Set by FilePickerLauncher: the cap, the fewest files to pick, and whether several may be. */
    var selectionLimit: Int
        get() = maxFiles
        set(value) = setMaxFiles(value)
    var minimumCount: Int = 0
    var multiple: Boolean
        get() = allowMultiple
        set(value) {
            allowMultiple = value
        }

    /** 1: a tap picks one item at once; 2: items are ticked one by one. */
    val selectionMode: Int get() = if (allowMultiple) 2 else 1
    val isSelectionEnabled: Boolean get() = canAddMore

    /**
     * Example: with maxFiles 3 and two images plus one file selected, 3 < 3 fails and nothing more
     * is added.
     */
    val canAddMore: Boolean
        get() = maxFiles == -1 || selectedCount < maxFiles

    /**
     * Sort mode, title and the flags are left as they are.
     */
    fun reset() {
        selectedFiles.clear()
        selectedImages.clear()
        fileTypes.clear()
        maxFiles = -1
    }

    fun addSelected(item: String?, type: Int) {
        item?.let {
            // This return leaves addSelected itself, since let is inline. An item already present,
            // or one with a type other than 1 or 2, is ignored.
            if (!canAddMore) return
            if ((!selectedImages.contains(item)) && type == 1) selectedImages.add(item)
            else if ((!selectedFiles.contains(item)) && type == 2) selectedFiles.add(item)
        }
    }

    fun select(path: String?, type: Int) = addSelected(path, type)

    fun deselect(path: String?, type: Int) = removeSelected(path, type)

    fun removeSelectedImages(list: ArrayList<String>) {
        selectedImages.removeAll(list)
    }

    /**
     * With no prior selection and a cap of three, a list of five adds only its first three items.
     */
    fun addSelectedList(list: ArrayList<String>, type: Int) {
        for (item in list) {
            addSelected(item, type)
        }
    }

    fun removeSelected(item: String?, type: Int) {
        if (item == null) return
        // Any other type removes nothing.
        if (type == 1 && selectedImages.contains(item)) selectedImages.remove(item)
        else if (type == 2) selectedFiles.remove(item)
    }

    fun clearSelection() {
        selectedImages.clear()
        selectedFiles.clear()
    }

    fun setMaxFiles(max: Int) {
        // reset runs first, so any cap change also empties the selection and the file types.
        reset()
        maxFiles = max
    }

    fun setSourceName(name: String?) {
        sourceName = name
    }

    fun initFileTypes() {
        // Only reset empties this set, so these types stay until the cap is next set.
        fileTypes.add(FileType("PDF", arrayOf("pdf"), R.drawable.ic_hc_file_pdf))
        fileTypes.add(FileType("DOC", arrayOf("doc", "docx", "dot", "dotx"), R.drawable.ic_hc_file_doc))
        fileTypes.add(FileType("PPT", arrayOf("ppt", "pptx"), R.drawable.ic_hc_file_ppt))
        fileTypes.add(FileType("XLS", arrayOf("xls", "xlsx"), R.drawable.ic_hc_file_xls))
        fileTypes.add(FileType("TXT", arrayOf("txt"), R.drawable.ic_hc_file_unknown))
    }

    fun setCameraIcon(icon: Int) {
        // The value is not stored; the camera icon keeps its default.
    }

    fun setShowPreview(enabled: Boolean) {
        showPreview = enabled
    }
}
