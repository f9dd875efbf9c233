/*
 * Turns a ChatModel into the ChatItem used for display, suspending to fetch the chat's draft text
 * from the DraftTextProvider. The last message goes through the MessageConverter and the customer
 * through a new UserMapper, while nullable counts and flags fall back to 0 or false.
 */
package com.synevik.library

/**
 * Open, and toMessage is open, so a subclass can override the whole conversion.
 */
internal open class ChatItemMapper(
    private val repository: DraftTextProvider,
    private val messageItemMapper: MessageConverter
) {

    /**
     * Each conversion suspends to load the chat's draft. heardFrom prefers heardFrom, then
     * lastMessageAt, then 0. For example, heardFrom null and lastMessageAt 1000 give 1000.
     * dateToSort falls back to heardFrom, then 0.
     */
    open suspend fun toMessage(t: ChatModel): ChatItem =
        ChatItem(
            chatId = t.chatId,
            draftMessage = repository.loadDraftText(t.chatId),
            heardFrom = t.heardFrom?.value ?: t.lastMessageAt?.value ?: 0L,
            status = t.status,
            createdAt = t.createdAt.value,
            dateToSort = t.dateToSort?.value ?: t.heardFrom?.value ?: 0L,
            lastMessageAt = t.lastMessageAt?.value ?: 0L,
            lastMessage = t.lastMessage?.let { messageItemMapper.convert(it) },
            customer = UserMapper().toModel(t.customer),
            agent = t.agent,
            closedAt = t.closedAt?.value,
            notes = t.notes,
            closedBy = t.closedBy,
            rating = t.rating,
            isOnline = t.customer.online ?: false,
            unreadMessagesCount = t.unreadMessagesCount ?: 0,
            isClosed = t.status == 5,
            isBroadcast = t.isBroadcastChat,
            departmentId = t.department,
            applicationId = t.applicationId,
            tags = t.meta?.customerTagsData,
            isLockedByBot = t.locked == true
        ).apply {
            // communicatedAgents is filled after construction; a null list on the model adds
            // nothing.
            t.communicatedAgents?.let { communicatedAgents.addAll(it) }
        }

}
