/*
 * Holds one chat's state (customer, agent, status, unread count, last message and display flags)
 * and folds newer data for the same chat into an existing instance. merge changes the receiver in
 * place and returns it, so it can be chained. Incoming fields left at their defaults (-1, 0L,
 * null) count as "not provided" and leave the current values alone. Equality compares only the
 * customer, unread count, online flag, last message, status and heardFrom.
 */
package com.synevik.library

class ChatItem(
    var chatId: Int = -1,
    var heardFrom: Long = 0L,
    var status: Int? = null,
    private val createdAt: Long = 0L,
    private val dateToSort: Long = 0L,
    private val lastMessageAt: Long = 0L,
    var lastMessage: ChatMessage? = null,
    val customer: HcUserModel = HcUserModel(),
    var agent: Int? = null,
    private val closedBy: Any? = Any(),
    private val lastCustomerSubject: Any? = Any(),
    private val notes: Any? = Any(),
    private val closedAt: Long? = null,
    var rating: Int? = null,
    val isOnline: Boolean = false,
    val communicatedAgents: MutableSet<Int> = mutableSetOf(),

    var draftMessage: String? = null,
    var unreadMessagesCount: Int = -1,
    var isClosed: Boolean = false,

    val isBroadcast: Boolean = false,
    var isUnreadCounterCleared: Boolean = false,
    var flagAddUnread: Boolean = false,
    private val departmentId: Int? = null,
    private val applicationId: Int? = null,
    private val tags: List<CustomerTag>? = null,
    var isLockedByBot: Boolean = false
) {
    /**
     * Update chat data with new information.
     * @param chat - received new chat data
     */
    fun merge(chat: ChatItem): ChatItem {
        // Status and isClosed change together, and only when the incoming chat has a status; with
        // a null status, a differing incoming isClosed is ignored.
        chat.status?.let {
            status = it
            isClosed = chat.isClosed
        }

        // The set is replaced, not unioned, so an empty incoming set empties this one.
        communicatedAgents.clear()
        communicatedAgents.addAll(chat.communicatedAgents)

        chat.agent?.let { agent = it }
        // 0L and -1 are the "absent" markers, so only a positive heardFrom or a non-negative count
        // overwrites.
        if (chat.heardFrom > 0L) heardFrom = chat.heardFrom
        if (chat.unreadMessagesCount >= 0) unreadMessagesCount = chat.unreadMessagesCount

        // The order matters: the clear flag runs after the count copy and forces 0 whatever was
        // copied. flagAddUnread then only turns 0 into 1, so 3 stays 3, and with both flags set
        // the result is 1.
        if (chat.isUnreadCounterCleared) unreadMessagesCount = 0
        if (chat.flagAddUnread) {
            if (unreadMessagesCount == 0) unreadMessagesCount += 1
        }

        // Stores a new ChatMessage built from the incoming one, not the incoming instance itself.
        chat.lastMessage?.let { lastMessage = ChatMessage(it) }

        return this
    }

    /**
     * Returns true for the same chats.
     */
    override fun equals(other: Any?): Boolean {
        // chatId is not compared, so two chats with different ids but matching compared fields are
        // equal.
        return if (other is ChatItem) {
            customer == other.customer
                    && unreadMessagesCount == other.unreadMessagesCount
                    && isOnline == other.isOnline
                    && lastMessage == other.lastMessage
                    && status == other.status
                    && heardFrom == other.heardFrom
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "ChatInfo(id=$chatId, heardFrom=$heardFrom, status=$status, createdAt=$createdAt, dateToSort=$dateToSort, lastMessageAt=$lastMessageAt, lastMessage=$lastMessage, customer=$customer, agent=$agent, closedBy=$closedBy, lastCustomerSubject=$lastCustomerSubject, notes=$notes, closedAt=$closedAt, rating=$rating, isOnline=$isOnline, communicatedAgents=$communicatedAgents, draftMessage=$draftMessage, unreadMessagesCount=$unreadMessagesCount, isClosed=$isClosed, isBroadcast=$isBroadcast, isUnreadCounterCleared=$isUnreadCounterCleared, flagAddUnread=$flagAddUnread, departmentId=$departmentId, applicationId=$applicationId, tags=$tags, isLockedByBot=$isLockedByBot)"
    }
}
