@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.synevik.library

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.named

internal abstract class LoadingDelegate: KoinComponent, MessageSender.UploadListener {

    private var fileName: String? = null

    private val qualifier = named("hc_sdk")

    /**
     * Uses this component's own scope when it has one, otherwise the root scope of the SDK Koin
     * context from getKoin.
     */
    private val manager: MessageSender by lazy {
        if (this is KoinScopeComponent) {
            scope.get(qualifier = qualifier)
        } else {
            getKoin().scopeRegistry.rootScope.get(qualifier = qualifier)
        }
    }

    /**
     * Read from the manager once, then cached.
     */
    private val maxProgress: Int by lazy { manager.maxProgress }

    abstract fun setLoading(isLoading: Boolean)

    abstract fun onProgressChanged(progress: Float)

    fun cancelUpload() {
        // After cancelling, subscribe resets loading to false and re-registers this delegate as a
        // listener.
        manager.cancelUpload(fileName)
        subscribe()
    }

    fun stopUpload() = cancelUpload()

    fun subscribe() {
        setLoading(false)
        manager.addListener(this)
    }

    override fun getKoin(): Koin {
        return com.synevik.library.getKoin()
    }

    override fun onUploadFinished(fileName: String?, success: Boolean) {
        subscribe()
    }

    override fun onProgressUpdated(fileName: String?, progress: Float) {
        setLoading(true)
        onProgressChanged(progress)
        // Logs the value scaled by 100, so 0.5 is logged as 50.0.
        log("LoadingDelegate", "wtf, progress? : ${progress * 100}")
    }

    override fun getMaxProgress(): Int {
        return maxProgress
    }

    fun subscribeToUpload(fileName: ImageThumbnail?) {
        val fileNameResolved = fileName?.name
        // With no file name there is nothing to track, so loading is turned off.
        if (fileNameResolved == null) {
            setLoading(false)
            return
        }

        this.fileName = fileNameResolved

        val isUpload = manager.isUpload(this.fileName)

        log("LoadingDelegate", "isUpload: $isUpload")

        setLoading(isUpload)

        if (fileNameResolved == null) {
            log("LoadingDelegate", "Can't subscribe. The fileName is null")
        } else if (isUpload) {
            // A per-file listener is added only while that file is still uploading.
            manager.addListener(fileNameResolved, this)
            setLoading(true)
        }
    }
}
