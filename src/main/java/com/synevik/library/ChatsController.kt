package com.synevik.library

/**
 * Keeps the chats list in step with what arrives over the socket: a chat already listed is
 * updated in place, another is added, and a deleted one is removed.
 */
internal class ChatsController(private val listener: Listener) {

    interface Listener {
        fun onChatAdded(chat: ChatItem)
        fun onChatUpdated(chat: ChatItem)
        fun onChatRemoved(chat: ChatItem)
        suspend fun findChatById(chatId: Int): ChatItem?
    }

    private val chatIds = mutableSetOf<Int>()

    fun reset() {
        chatIds.clear()
    }

    /**
     * Adds to the ids already known instead of replacing them. Only reset() empties the set.
     */
    fun setChatIds(ids: List<Int>) {
        chatIds.addAll(ids)
    }

    suspend fun insert(chat: ChatItem) {
        val known = listener.findChatById(chat.chatId)
        // An update needs both the listener's copy and a known id. Otherwise the chat is added,
        // even if the listener already had it.
        if (known != null && chat.chatId in chatIds) {
            listener.onChatUpdated(known.merge(chat))
        } else {
            chatIds += chat.chatId
            listener.onChatAdded(chat)
        }
    }

    suspend fun remove(chat: ChatItem) {
        chatIds -= chat.chatId
        // The listener's copy is preferred. The incoming chat is used when none is found.
        listener.onChatRemoved(listener.findChatById(chat.chatId) ?: chat)
    }
}
