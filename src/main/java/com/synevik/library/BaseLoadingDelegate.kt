package com.synevik.library

import android.content.Context
import android.net.Uri
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Drives the download of one file row: a tap on its icon hands the file to the system's download
 * manager, and the row hears when it is ready or lost.
 */
internal abstract class BaseLoadingDelegate : KoinComponent, DownloadHelper.DownloadListener {

    private var url: String? = null
    /**
     * The helper is made and registered only on the first tap. dispose unregisters it only if it
     * was made.
     */
    private val helperLazy = lazy { DownloadHelper(get<Context>()).also { it.listener = this; it.register() } }

    override fun getKoin(): Koin = com.synevik.library.getKoin()

    abstract fun onLoadingChanged(value: Boolean)

    abstract fun setProgress(progress: Float)

    open fun onComplete(src: String, success: Boolean) {
        onLoadingChanged(false)
    }

    fun load(url: String?) {
        this.url = url
    }

    fun onIconClick() {
        // With no url loaded, a tap does nothing and no loading state is shown.
        val src = url ?: return
        onLoadingChanged(true)
        helperLazy.value.download(src, null, false)
    }

    fun dispose() {
        if (helperLazy.isInitialized()) helperLazy.value.unregister()
    }

    override fun onFileReady(uri: Uri, mimeType: String) {
        setProgress(1f)
        // url is read when the download completes, so a load() call made during the download
        // reports the newer url.
        onComplete(url.orEmpty(), true)
    }

    override fun onUriMissing() = onComplete(url.orEmpty(), false)

    override fun onDownloadNotFound() = onComplete(url.orEmpty(), false)
}
