package com.synevik.library

internal open class MessageItemLoader(
    private val messageItemMapper: MessageConverter
) {

    open suspend fun loadMessageItems(message: MessageQuery): ChatItem {
        // A non-positive author id falls back to the respondent id, so the item id comes from the
        // respondent whenever the author id is zero or negative.
        val id = message.authorId().takeIf { it > 0 } ?: message.respondentId()
        val fromRespondent = message.respondentId() != 0
        return ChatItem(
            id = id,
            timestamp = message.createdAt().toMillis(),
            message = messageItemMapper.convert(message),
            respondentShowed = message.readerId()?.let { mutableSetOf(it) } ?: mutableSetOf(),
            unreadCount = 1,
            fromRespondent = fromRespondent
        )
    }
}
