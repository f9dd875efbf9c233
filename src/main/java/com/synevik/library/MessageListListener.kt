/*
 * Declares the callbacks the message list uses to reach its screen: user lookups, loading state,
 * filter selection and application, search, article paging, video previews, errors and request
 * submission. Many of the parameters are nullable, so implementers must handle absent values.
 */
package com.synevik.library

import com.gapps.library.api.models.video.VideoPreviewModel

/**
 * The message list's contract with its screen; the callback parameters deliver results
 * asynchronously instead of through return values.
 */
internal interface MessageListListener {
    fun isLoading(): Boolean
    fun onMessageLongClick(authorName: String?, message: ChatMessage)
    fun getCurrentUser(): HcUserModel?
    fun clear()
    fun selectFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?)
    /**
     * Takes the full filter set, whereas selectFilter, updateFilter and deselectFilter take only
     * query, status and position.
     */
    fun applyFilters(
        query: String?,
        language: String?,
        country: String?,
        region: String?,
        sort: String?,
        status: ChatMessage.Event.EventStatus?,
        position: Int?
    )

    fun openSearch(query: String?, data: AttachmentMeta?, source: String?)
    fun updateFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?)
    /**
     * Each call to the callback delivers a single ChatMessage.Article, not a list.
     */
    fun fetchItems(page: Int, callback: (ChatMessage.Article) -> Unit)
    fun showError(message: String)
    fun addItem(mediaItem: ChatMessage.Article)
    fun getUserById(id: Int?): HcUserModel?
    fun getLastAuthor(): HcUserModel?
    fun deselectFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?)
    fun submitRequest(query: String?, text: String?, data: AttachmentMeta?, message: ChatMessage)
    fun loadPreview(url: String?, callback: (VideoPreviewModel) -> Unit)
}
