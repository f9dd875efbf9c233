/*
 * Turns a changed-chat payload into a ChatItem, copying its id, last-message time, status, lock
 * flag and agent.
 */
package com.synevik.library

internal open class ChatChangeMapper {
    open suspend fun convert(chat: SChatChanged): ChatItem {
        return ChatItem(
            chatId = chat.id,
            heardFrom = chat.lastMessageAt.value,
            status = chat.status
        ).apply {
            // Only status 5 sets isClosed; a null lock flag counts as unlocked.
            isClosed = chat.status == 5
            isLockedByBot = chat.locked ?: false

            agent = chat.agent
        }
    }
}
