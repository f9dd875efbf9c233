/*
 * Wraps chat messages as a list, a single message or an error; first throws on an empty
 * MessageList.
 */
package com.synevik.library

internal sealed class MessagesState(private val items: List<ChatMessage>) {
    fun first() = items.first()
    fun messages() = items

    class MessageList(messages: List<ChatMessage>) : MessagesState(messages)
    class MessageSingle(message: ChatMessage) : MessagesState(listOf(message))
    class MessageError(message: ChatMessage) : MessagesState(listOf(message))
}
