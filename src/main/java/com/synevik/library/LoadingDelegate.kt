/*
 * Tracks the upload state of one attachment, keyed by its file name, for a subclass that draws the
 * loader through setLoading and onProgressChanged. The upload manager is looked up lazily from
 * Koin. subscribeToUpload sets the file name, and cancelUpload and subscribe later act on it.
 * Progress callbacks turn the loader on, and a failure re-subscribes with the loader off.
 */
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
     * Looked up on first use under the "hc_sdk" qualifier, from the component's own scope when it
     * has one and otherwise from the root scope.
     */
    private val manager: MessageSender by lazy {
        if (this is KoinScopeComponent) {
            scope.get(qualifier = qualifier)
        } else {
            getKoin().scopeRegistry.rootScope.get(qualifier = qualifier)
        }
    }

    /**
     * Taken once from manager.nextId() and returned as this delegate's listener id, so the id
     * stays fixed for the delegate's life.
     */
    private val maxProgress: Int by lazy { manager.nextId() }

    abstract fun setLoading(isLoading: Boolean)

    abstract fun onProgressChanged(progress: Float)

    /**
     * Cancels the upload for the current file name, which is null if subscribeToUpload never got
     * one. It then hides the loader and registers again as a listener.
     */
    fun cancelUpload() {
        manager.cancelUpload(fileName)
        subscribe()
    }

    fun stopUpload() = cancelUpload()

    fun subscribe() {
        setLoading(false)
        fileName?.let { manager.addUploadListener(it, this) }
    }

    override fun getKoin(): Koin {
        return com.synevik.library.getKoin()
    }

    override fun onFailed(fileName: String?, error: Boolean) {
        subscribe()
    }

    override fun onProgress(fileName: String?, progress: Float) {
        setLoading(true)
        onProgressChanged(progress)
        Logger.log("LoadingDelegate", "wtf, progress? : ${progress * 100}")
    }

    override fun getListenerId(): Int {
        return maxProgress
    }

    /**
     * A missing meta or name hides the loader and keeps the earlier fileName. Otherwise the loader
     * shows whether the manager has upload work for that name, and the delegate listens only while
     * it does.
     */
    fun subscribeToUpload(fileName: AttachmentMeta?) {
        val fileNameResolved = fileName?.name
        if (fileNameResolved == null) {
            setLoading(false)
            return
        }

        this.fileName = fileNameResolved

        val isUpload = manager.hasUploadWork(this.fileName)

        Logger.log("LoadingDelegate", "isUpload: $isUpload")

        setLoading(isUpload)

        if (fileNameResolved == null) {
            Logger.log("LoadingDelegate", "Can't subscribe. The fileName is null")
        } else if (isUpload) {
            manager.addUploadListener(fileNameResolved, this)
            setLoading(true)
        }
    }
}
