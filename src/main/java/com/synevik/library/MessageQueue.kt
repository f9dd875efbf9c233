/*
 * Keeps messages in an in-memory list that is re-sorted by time on every enqueue. Because of this,
 * polling returns the earliest message overall, or the earliest for one chat id.
 */
package com.synevik.library

internal class MessageQueue : MessageCache {

    private val messages = mutableListOf<Message>()

    override fun enqueue(message: Message) {
        messages += message
        // sortBy is stable, so messages with equal time keep their insertion order.
        if (messages.size > 1) {
            messages.sortBy {
                it.time
            }
        }
    }

    override fun getByChatId(id: Int?): List<Message> {
        return if (id != null) {
            messages.filter {
                it.chatId == id
            }
        } else {
            // A null id returns the backing list itself, so later enqueues and polls show through
            // it.
            messages
        }
    }

    override fun pollById(id: Int?): Message? {
        if (id != null) {
            val itemIndex = messages.indexOfFirst {
                it.chatId == id
            }
            return if (itemIndex < 0) {
                null
            } else {
                messages.removeAt(itemIndex)
            }
        } else {
            // A null id removes the head, which is the earliest message, or returns null when the
            // list is empty.
            return messages.removeFirstOrNull()
        }
    }

    override fun poll(): Message? {
        return pollById(null)
    }


}
