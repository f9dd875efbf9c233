/*
 * Creates message view holders for a RecyclerView and fills a shared prefetching pool with them
 * ahead of time. setupPool builds the PrefetchingViewPool once, with this adapter as its coroutine
 * scope, then launches a main-thread pass that asks the pool to prefetch holders for every item
 * type, each built through createViewHolder. createViewHolder lazily sets up the layout inflater
 * and RTL layout chooser from the first parent it sees, inflates the row shell plus its inner
 * content, and picks a holder class by type. Holders get this adapter as their listener, so their
 * callbacks reach whichever listener is set at the time. setThemeController must run before any
 * holder is built.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.gapps.library.api.models.video.VideoPreviewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds message view holders and passes every MessageListListener call on to the current listener,
 * doing nothing when none is set.
 */
internal class MessageListAdapter : MessageListListener, CoroutineScope {

    /**
     * These are set lazily: the first two on the first createViewHolder, themeController by
     * setThemeController and viewPool by setupPool; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutsRtlController: RtlLayouts
    private lateinit var inflater: LayoutInflater
    private lateinit var themeController: ThemeController
    private lateinit var viewPool: PrefetchingViewPool

    /**
     * Null between clearListener and the next setListener, so forwarded calls are dropped and the
     * queries below answer false or null.
     */
    private var listener: MessageListListener? = null

    /**
     * Coroutines launched from this adapter run on Dispatchers.Main, so building holders touches
     * views on the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    /**
     * Throws if setupPool has not run yet, because viewPool is lateinit.
     */
    fun getViewPool(): PrefetchingViewPool = viewPool

    fun setThemeController(themeController: ThemeController) {
        this.themeController = themeController
    }

    fun setupPool(context: Context) {
        // The pool is built only once; a fresh pool is released first, which cancels its recycler
        // work and empties it before any prefetching.
        if (!::viewPool.isInitialized) {
            viewPool = PrefetchingViewPool(context, this).apply {
                releaseAll()
            }
        }
        // Runs on every call, so calling setupPool twice starts a second prefetch pass into the
        // same pool.
        prefetchAll(getViewPool())
    }

    fun setListener(listener: MessageListListener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must come before inflateItem, which relies on both lazily created fields.
        ensureInflaters(parent)
        val type = ItemType.fromCode(viewType)
        val itemView = inflateItem(parent, type)
        // Branches are tested in order. A TEXT_CUSTOMER code gets an EditableHolder with its
        // context menu on, a loading type that fails the first test gets a ComposerHolder, and
        // every remaining type gets a SimpleHolder.
        return when {
            type.isSystem() || type.isFile() || type.isKnowledgeBase() || type.isImage() || type.isVideo() || type == ItemType.TEXT_CUSTOMER -> {
                EditableHolder(
                    itemView = itemView,
                    themeController = themeController,
                    showContextMenu = type.isCustomerMessage(),
                    interactionListener = this
                )
            }
            type.isLoading() -> ComposerHolder(
                root = itemView,
                themeController = themeController,
                listener = this
            )
            else -> SimpleHolder(
                itemView = itemView,
                themeController = themeController
            )
        }
    }

    private fun prefetchAll(prefetcher: Prefetcher) {
        launch {
            // NONE is skipped, and because prefetch suspends, each type's prefetch finishes before
            // the next type starts.
            val types = ItemType.values().filter { it != ItemType.NONE }
            for (type in types) {
                // The creator switches to this scope's main-thread context before building, since
                // inflating views has to happen there.
                prefetcher.prefetch(
                    target = type.code,
                    actualSize = prefetchCount(type)
                ) { parent, viewType ->
                    withContext(coroutineContext) { createViewHolder(parent, viewType) }
                }
            }
        }
    }

    // Number of holders to prefetch for a message type
    private fun prefetchCount(type: ItemType): Int = when (type) {
        // TEXT_CUSTOMER and TEXT_AGENT get 30 holders each and every other type gets 2; both
        // counts are above zero, as PrefetchingViewPool.prefetch requires.
        ItemType.TEXT_CUSTOMER, ItemType.TEXT_AGENT -> 30
        else -> 2
    }

    private fun inflateItemView(
        parent: ViewGroup,
        itemType: ItemType
    ): View = when {
        // Agent and customer messages share one bubble layout chosen by whether the sender is an
        // agent; every other type uses its own layout.
        itemType.isAgentMessage() || itemType.isCustomerMessage() -> inflater.inflate(
            layoutsRtlController.getMessageLayout(itemType.isAgentMessage()),
            parent,
            false
        )
        else -> inflater.inflate(layoutsRtlController.getLayoutForType(itemType), parent, false)
    }

    private fun inflateItem(
        parent: ViewGroup,
        itemType: ItemType
    ): View {
        val rootItem = inflateItemView(parent, itemType)
        // Loading rows have no inner content, so their shell is returned as inflated.
        if (itemType.isLoading()) {
            return rootItem
        }
        val layoutId = layoutsRtlController.getLayoutForMessage(itemType)
        // The lookup is nullable: if the shell has no content_container, the message body is never
        // inflated and the bare shell is returned.
        val msgFrame = rootItem.findViewById<FrameLayout?>(R.id.content_container)
        msgFrame?.addView(inflater.inflate(layoutId, msgFrame, false))
        return rootItem
    }

    private fun ensureInflaters(parent: ViewGroup) {
        if (!::layoutsRtlController.isInitialized) {
            // Reads the hc_ltr boolean from the first parent's resources. Both fields then stay
            // fixed, so later parents with other contexts do not change them.
            layoutsRtlController = RtlLayouts(parent.context.resources.getBoolean(R.bool.hc_ltr))
        }
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
    }

    /**
     * Only forwards to the listener; the view pool is left as it is.
     */
    override fun clear() {
        listener?.clear()
    }

    override fun fetchItems(page: Int, callback: (ChatMessage.Article) -> Unit) {
        listener?.fetchItems(page, callback)
    }

    override fun addItem(mediaItem: ChatMessage.Article) {
        listener?.addItem(mediaItem)
    }

    override fun selectFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?) {
        listener?.selectFilter(query, status, position)
    }

    override fun deselectFilter(
        query: String?,
        status: ChatMessage.Event.EventStatus?,
        position: Int?
    ) {
        listener?.deselectFilter(query, status, position)
    }

    override fun applyFilters(
        query: String?,
        language: String?,
        country: String?,
        region: String?,
        sort: String?,
        status: ChatMessage.Event.EventStatus?,
        position: Int?
    ) {
        listener?.applyFilters(query, language, country, region, sort, status, position)
    }

    override fun updateFilter(
        query: String?,
        status: ChatMessage.Event.EventStatus?,
        position: Int?
    ) {
        listener?.updateFilter(query, status, position)
    }

    override fun loadPreview(url: String?, callback: (VideoPreviewModel) -> Unit) {
        listener?.loadPreview(url, callback)
    }

    override fun showError(message: String) {
        listener?.showError(message)
    }

    override fun openSearch(query: String?, data: AttachmentMeta?, source: String?) {
        listener?.openSearch(query, data, source)
    }

    override fun submitRequest(
        query: String?,
        text: String?,
        data: AttachmentMeta?,
        message: ChatMessage
    ) {
        listener?.submitRequest(query, text, data, message)
    }

    /**
     * Reports not loading when no listener is set.
     */
    override fun isLoading(): Boolean = listener?.isLoading() ?: false

    override fun onMessageLongClick(authorName: String?, message: ChatMessage) {
        listener?.onMessageLongClick(authorName, message)
    }

    /**
     * Returns null whenever no listener is set, as do the two user getters below.
     */
    override fun getUserById(id: Int?): HcUserModel? {
        return listener?.getUserById(id)
    }

    override fun getCurrentUser(): HcUserModel? {
        return listener?.getCurrentUser()
    }

    override fun getLastAuthor(): HcUserModel? {
        return listener?.getLastAuthor()
    }
}
