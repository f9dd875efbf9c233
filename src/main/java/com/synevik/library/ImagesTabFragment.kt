/*
 * Grid tab of media files, whose media type comes from the fragment's arguments and defaults to 1.
 * The fragment takes its host listener when it attaches and its view binding when it creates its
 * view. setupViews starts the load and flattens the returned buckets into one list for
 * PhotoAdapter. A picture taken with the camera tile is scanned into the media store, selected as
 * type 1, and then reported to the host. VideosTabFragment reuses all of this and only turns the
 * camera tile off.
 */
package com.synevik.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.synevik.library.utils.file_picker.CameraCaptureHelper

/**
 * A tab of the media picker: a grid of the device's photos (media type 1) or videos (3), newest
 * first, with a camera tile in front when the picker allows the camera.
 */
internal open class ImagesTabFragment : BaseFragment() {

    private var binding: PhotoPickerFragmentBinding? = null
    private var host: DocumentSelectionListener? = null
    /**
     * Lazy, so the helper is built on first use, when requireContext() can succeed; building it at
     * construction would throw before the fragment is attached.
     */
    private val camera by lazy { CameraCaptureHelper(requireContext()) }

    protected open val showCamera: Boolean get() = FilePickerSettings.allowCamera_

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the activity does not implement DocumentSelectionListener; the adapter
        // and camera result then report to no one.
        host = context as? DocumentSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PhotoPickerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold views it no longer shows; setupViews and showMedia
        // return early once it is null, including when the load answers late.
        binding = null
    }

    override fun setupViews() {
        val binding = binding ?: return
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.placeholder.showLoadingState()
        // requireArguments() throws when the fragment has no arguments, which newInstance always
        // sets; a missing type key falls back to 1.
        val args = bundleOf("EXTRA_FILE_TYPE" to requireArguments().getInt(ARG_FILE_TYPE, 1))
        // Bucket grouping is dropped: every bucket's items go into one flat list, bucket after
        // bucket.
        loadMedia(requireContext(), requireContext().contentResolver, args) { buckets ->
            showMedia(buckets.flatMap { it.items })
        }
    }

    override fun setupListeners() {}

    private fun showMedia(files: List<MediaFile>) {
        val binding = binding ?: return
        // With the camera tile shown, an empty list still gets a grid, so the tile stays
        // reachable.
        if (files.isEmpty() && !showCamera) {
            binding.placeholder.showMessageRes(R.string.hc_no_files_found)
            return
        }
        binding.placeholder.hidePlaceholder()
        binding.recyclerView.adapter = PhotoAdapter(requireContext(), ArrayList(files), FilePickerSettings.selectedImages_, showCamera, host)
            .apply { setOnAddClickListener { openCamera() } }
    }

    private fun openCamera() {
        // When the helper gives no intent, nothing opens.
        camera.createCaptureIntent()?.let { startActivityForResult(it, REQUEST_CAMERA) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled captures end here.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK) return
        camera.notifyMediaScanner()?.let {
            FilePickerSettings.select(it.toString(), 1)
            host?.execute()
        }
    }

    companion object {
        private const val ARG_FILE_TYPE = "fileType"
        private const val REQUEST_CAMERA = 235

        fun newInstance(fileType: Int) = ImagesTabFragment().withFileType(fileType)

        internal fun <T : ImagesTabFragment> T.withFileType(fileType: Int) = apply {
            arguments = bundleOf(ARG_FILE_TYPE to fileType)
        }
    }
}

/** The media grid without the camera tile, for a picker that shows no details. */
internal class VideosTabFragment : ImagesTabFragment() {

    /**
     * The only change from the parent: no camera tile, so an empty list shows the no-files
     * message.
     */
    override val showCamera: Boolean get() = false

    companion object {
        fun newInstance(fileType: Int) = VideosTabFragment().withFileType(fileType)
    }
}
