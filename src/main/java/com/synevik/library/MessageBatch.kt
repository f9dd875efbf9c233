package com.synevik.library

/**
 * Holds a list of messages together with a hasMore flag.
 */
internal class MessageBatch(
    val messages: List<ChatMessage>,
    val hasMore: Boolean
)
