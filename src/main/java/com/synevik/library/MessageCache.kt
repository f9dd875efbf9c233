package com.synevik.library

/** The messages waiting to be sent, in the order they go out. */
internal interface MessageCache {
    fun enqueue(message: Message)
    /**
     * Both lookups take a nullable id, so callers may pass none.
     */
    fun getByChatId(id: Int?): List<Message>
    fun pollById(id: Int?): Message?
    fun poll(): Message?
}
