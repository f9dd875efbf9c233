package com.synevik.library.ui.screens.filepicker.files

import android.app.Activity
import android.content.Intent
import com.synevik.library.Repository
import com.synevik.library.DocPickerFragment
import com.synevik.library.DocumentSelectionListener
import com.synevik.library.FilePickerSettings
import com.synevik.library.MediaTabsFragment
import com.synevik.library.R
import com.synevik.library.ThemedHcActivity
import com.synevik.library.utils.views.toolbar.HCToolbarView
import org.koin.core.component.get

/**
 * The picker the chat opens for attachments: documents for EXTRA_PICKER_TYPE 17, photos and videos
 * otherwise. One pick ends it at once, unless several may be picked; then the toolbar's action
 * button hands the picked paths back as SELECTED_PATHS.
 */
internal class FilePickerActivity : ThemedHcActivity(), MediaTabsFragment.MediaTabsHost, DocumentSelectionListener {

    private val toolbar: HCToolbarView get() = findViewById(R.id.toolbar_view)

    override fun setupViews() {
        setContentView(R.layout.activity_hc_file_picker)
        applyTheme(get<Repository>().getOptions().theme)
        toolbar.setTitle(getString(if (isDocuments()) R.string.hc_attachment_file else R.string.hc_images))
        toolbar.setMoreButtonVisible(FilePickerSettings.multiple)
        toolbar.setMoreButtonListener { finishWithSelection() }
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val fragment = if (isDocuments()) DocPickerFragment.newInstance() else MediaTabsFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    private fun isDocuments() = intent.getIntExtra("EXTRA_PICKER_TYPE", 0) == 17

    override fun onHomeClicked() = finish()

    /** A tile or row was ticked or picked. */
    override fun execute() {
        if (FilePickerSettings.selectionMode == 1 && FilePickerSettings.selectedCount > 0) finishWithSelection()
        else toolbar.setNumber(FilePickerSettings.selectedCount)
    }

    private fun finishWithSelection() {
        val paths = ArrayList(FilePickerSettings.selectedImages_ + FilePickerSettings.selectedFiles_)
        FilePickerSettings.clearSelection()
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_SELECTED_PATHS, paths))
        finish()
    }

    companion object {
        const val EXTRA_SELECTED_PATHS = "SELECTED_PATHS"
    }
}
