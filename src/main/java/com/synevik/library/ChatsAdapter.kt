/*
 * Shows the customer's chats in a RecyclerView. ChatsAdapter draws one row per ChatItem and, while
 * loading is true, one extra spinner row after them, and PaginationScrollListener asks for the
 * next page as the user scrolls near the end. The screen supplies users, clicks and item-count
 * updates through ChatsAdapterCallbacks, and ChatsAdapterStyle supplies the colours. Adding,
 * removing and clearing chats all go through the items setter, which stores a mutable copy,
 * redraws the whole list and reports the new count unless clear is running.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** Sizes and colours of the chats list rows. */
internal class ChatsAdapterStyle(
    val avatarSize: Int,
    val primaryColor: Int,
    val onPrimaryTextColor: Int,
    val titleColor: Int,
    val subtitleColor: Int,
    val messageColor: Int,
    val timeColor: Int,
    val avatarBackgroundColor: Int,
    val progressColor: Int,
    val backgroundColor: Int
)

/** What the chats list asks of its screen. */
internal interface ChatsAdapterCallbacks {
    fun onChatClick(chat: ChatItem)
    fun currentUser(): HcUserModel?
    fun findUser(id: Int?): HcUserModel?
    fun isSeparatorVisible(position: Int): Boolean
    fun onItemsCountChanged(count: Int)
}

/**
 * The customer's chats: the agent or team, the last message (or the draft), its time and the
 * unread count; a spinner row closes the list while the next page loads.
 */
internal class ChatsAdapter(
    private val context: Context,
    private val style: ChatsAdapterStyle,
    private val themeController: ThemeController,
    private val callbacks: ChatsAdapterCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingItemDecoration.OffsetProvider {

    var items: List<ChatItem> = emptyList()
        set(value) {
            // Stored as a mutable copy so updateChat can replace a row in place; the initial empty
            // list is never cast, because updateChat finds no match in it.
            field = value.toMutableList()
            notifyDataSetChanged()
            if (!clearing) callbacks.onItemsCountChanged(field.size)
        }

    /** Set while the list is emptied for a reload, which is not a list with no chats. */
    private var clearing = false

    var loading = false
        set(value) {
            // The spinner is the row at position items.size; the early return stops repeated calls
            // from inserting or removing it twice.
            if (field == value) return
            field = value
            if (value) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
        }

    var draft: DraftMessage? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The loading property already compiles to a setLoading method, so this function needs a
     * different JVM name.
     */
    @JvmName("changeLoading")
    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    fun clear() {
        // Setting clearing around the assignment keeps the setter from reporting a count of 0 for
        // a list that is about to be reloaded.
        clearing = true
        items = emptyList()
        clearing = false
    }

    fun addChat(chat: ChatItem) {
        // The new chat goes first, above all older chats.
        items = listOf(chat) + items
    }

    fun updateChat(chat: ChatItem) {
        val index = items.indexOfFirst { it.chatId == chat.chatId }
        if (index >= 0) {
            (items as MutableList<ChatItem>)[index] = chat
            notifyItemChanged(index)
        }
    }

    fun removeChat(chat: ChatItem) {
        items = items.filter { it.chatId != chat.chatId }
    }

    override fun getStartOffset(position: Int) = 0

    /** Room under the last row for the new-chat button. */
    override fun getEndOffset(position: Int) = if (position == itemCount - 1) context.dpToPx(80) else 0

    /**
     * One extra position for the spinner while loading.
     */
    override fun getItemCount() = items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) TYPE_CHAT else TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_CHAT) {
            ChatHolder(HcChatItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            // The spinner row is a bare ProgressBar with nothing to bind, which is why
            // onBindViewHolder only binds ChatHolder.
            object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatHolder) holder.bind(items[position])
    }

    private inner class ChatHolder(private val binding: HcChatItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(chat: ChatItem) = with(binding) {
            val agent = callbacks.findUser(chat.agent)
            fullName.text = agent?.name ?: context.getString(R.string.hc_support_team, "")
            fullName.setTextColor(style.titleColor)
            avatarView.setupAvatar(getImageUrl(0, agent?.avatar), agent?.name, style.avatarBackgroundColor)
            // A non-blank draft replaces the last message text; a blank or null draft shows the
            // last message instead.
            val text = chat.draftMessage?.takeIf { it.isNotBlank() }?.let { ChatMessageFormatter.formatDraft(context, it) }
                ?: chat.lastMessage?.text
            lastMessage.text = text
            lastMessage.setTextColor(style.messageColor)
            // A heardFrom of 0 or less leaves the time empty.
            time.text = chat.heardFrom.takeIf { it > 0 }?.formatDateForContext(context)
            time.setTextColor(style.timeColor)
            unread.visibility = if (chat.unreadMessagesCount > 0) View.VISIBLE else View.GONE
            unread.text = chat.unreadMessagesCount.toString()
            hcOnlineStatus.visibility = if (agent?.isOnline == true) View.VISIBLE else View.GONE
            root.setOnClickListener { callbacks.onChatClick(chat) }
        }
    }

    private companion object {
        const val TYPE_CHAT = 0
        const val TYPE_LOADING = 1
    }
}

/** Asks for the next page once the last visible row comes near the end of the list. */
internal abstract class PaginationScrollListener : RecyclerView.OnScrollListener() {
    /**
     * Item count for which a page was last requested, or -1 when none was; it allows one request
     * per list size.
     */
    private var requestedFor = -1

    abstract fun onScrolled(lastVisiblePosition: Int, chatsCountForSync: Int, recyclerView: RecyclerView)

    fun reset() {
        requestedFor = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return
        val last = manager.findLastVisibleItemPosition()
        val count = manager.itemCount
        // Fires only while scrolling down with the last visible row among the last three. With 20
        // items, reaching position 17 requests once, and later scrolling waits until the count
        // changes or reset is called.
        if (dy > 0 && last >= count - 3 && requestedFor != count) {
            requestedFor = count
            onScrolled(last, count, recyclerView)
        }
    }
}
