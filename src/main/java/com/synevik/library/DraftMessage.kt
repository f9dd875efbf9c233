/*
 * Holds the unsent text for one chat together with the time it was made. Equality and hashing
 * cover the chat id, the text and the timestamp, so the same text saved at different milliseconds
 * gives unequal drafts.
 */
package com.synevik.library

class DraftMessage(
    val chatId: Int,
    val text: String?,
    val timestamp: Long = System.currentTimeMillis()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DraftMessage) return false
        if (chatId != other.chatId) return false
        if (text != other.text) return false
        if (timestamp != other.timestamp) return false
        return true
    }

    override fun hashCode(): Int {
        var result = chatId
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "DDraftMessage(chatId=$chatId, text=$text, timestamp=$timestamp)"
    }
}
