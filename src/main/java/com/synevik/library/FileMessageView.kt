/*
 * Shows one file attachment in a chat bubble: its name, its size and a progress icon that serves
 * both download and upload. setFile fills in the text, stores the file, starts the download
 * through a lazily created LoadingDelegate and subscribes uploadDelegate to the file's meta. Both
 * delegates report into the same icon through setLoading and setProgress. The icon's cancel action
 * checks meta to choose between cancelling the upload and passing the click to the download
 * delegate.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.synevik.library.utils.views.messages.HcMessageView

internal class FileMessageView(context: Context, private val listener: HcMessageView.PartListener) : ConstraintLayout(context), ThemeController.ThemeChangeListener {

    private val binding: HcFileBinding = HcFileBinding.inflate(LayoutInflater.from(context), this, true)

    private var file: ChatMessage.File? = null

    var author = false

    /**
     * A property named isAuthor gets a default JVM setter named setAuthor, which would clash with
     * author's setter, so the setter is renamed; both names read and write the same field.
     */
    @set:JvmName("setIsAuthor")
    var isAuthor
        get() = author
        set(value) {
            author = value
        }

    init {
        // This runs before the properties declared lower down (loadingDelegateLazy,
        // uploadDelegate) are initialized, so setupListeners may only register lambdas and must
        // not call into the delegates.
        setupListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Calling loadingDelegate would create it through the lazy, so the check avoids building a
        // delegate just to dispose it.
        if (loadingDelegateLazy.isInitialized()) {
            loadingDelegate.dispose()
        }
    }


    private fun setupListeners() {
        binding.iconProgress.setImageResource(R.drawable.ic_hc_attach_file)
        binding.container.setOnClickListener {
            // file is still null if the view is clicked before setFile.
            listener.onFileClick(file)
        }
        // A file with meta is treated as an upload in progress, so cancelling goes to the upload;
        // otherwise the click goes to the download delegate.
        binding.iconProgress.setCancelAction { if (file?.meta != null) uploadDelegate.cancelUpload() else loadingDelegate.onIconClick() }
    }

    fun setFile(file: ChatMessage.File) {
        with(binding) {
            // A null name shows "N/A" and a null size shows "0B".
            fileName.text = file.name ?: "N/A"
            fileSize.text = file.size ?: "0B"
        }
        // The file is stored before loading starts, so the click and cancel lambdas see the
        // current file.
        this.file = file
        loadingDelegate.load(file.url)
        uploadDelegate.subscribeToUpload(file.meta)
    }

    fun setLoading(loading: Boolean) {
        binding.iconProgress.setLoading(loading)
    }

    private val loadingDelegateLazy = lazy { LoadingDelegate() }

    private val loadingDelegate by loadingDelegateLazy

    /** Shows the customer's own file going up; a failed or cancelled upload takes the progress away. */
    private val uploadDelegate = object : com.synevik.library.LoadingDelegate() {
        override fun setLoading(isLoading: Boolean) = this@FileMessageView.setLoading(isLoading)

        override fun onProgressChanged(progress: Float) = binding.iconProgress.setProgress(progress)
    }

    override fun onThemeChanged(themeController: ThemeController) {
        // author and isAuthor hold the same value, so the text colour and the bubble drawable
        // follow one flag.
        val textColor = themeController.getMessageColors(author).colorText

        binding.iconProgress.author = isAuthor
        binding.iconProgress.onThemeChanged(themeController)
        binding.fileName.setTextColor(textColor)
        binding.fileSize.setTextColor(textColor)
        binding.container.background = themeController.getBubbleDrawable(isAuthor)
    }

    inner class LoadingDelegate : BaseLoadingDelegate() {
        override fun onLoadingChanged(value: Boolean) {
            setLoading(value)
        }

        override fun setProgress(progress: Float) {
            binding.iconProgress.setProgress(progress)
        }

        override fun onComplete(src: String, success: Boolean) {
            super.onComplete(src, success)
            // The listener hears only about successful loads; a failure goes to the base handling
            // alone.
            if (success) {
                listener.onFileLoaded(this@FileMessageView)
            }
        }
    }

}
