/*
 * Converts chat models into chat items in the same order, using a new ChatItemMapper on each call,
 * built from the held provider and converter.
 */
package com.synevik.library

internal open class MessageListMapper(private val repository: DraftTextProvider, private val messageItemMapper: MessageConverter) {
    open suspend fun map(from: List<ChatModel>): List<ChatItem> {
        val mapper = ChatItemMapper(
            repository = repository,
            messageItemMapper = messageItemMapper
        )
        return from.map { mapper.toMessage(it) }
    }

}
