package com.synevik.library

/**
 * Holds a list of messages together with a hasMore flag, and whether the agent asked for a rating
 * that has not been given yet.
 */
internal class MessageBatch(
    val messages: List<ChatMessage>,
    val hasMore: Boolean,
    val hasEndChatRequest: Boolean = false
)
