package com.synevik.library

open class MessageListMapper(private val repository: MessageRepository, private val messageItemMapper: MessageConverter) {
    open suspend fun map(from: List<SocketEvent>): List<ChatItem> {
        val mapper = SocketEventMapper(
            repository = repository,
            messageItemMapper = messageItemMapper
        )
        // One mapper serves the whole list, and the output keeps the same order and size as the
        // input events.
        return from.map { mapper.convert(it) }
    }

}
