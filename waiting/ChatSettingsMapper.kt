package com.synevik.library

open class ChatSettingsMapper {
    open suspend fun convert(chat: ChatChanged): ChatItem {
        return ChatItem(
            id = chat.id,
            time = chat.lastMessageAt.toMillis(),
            status = chat.status
        ).apply {
            // Status 5 marks the chat as resolved, and a missing lock flag counts as unlocked.
            isResolved = chat.status == 5
            isLocked = chat.locked ?: false

            agent = chat.agent?.let { mutableSetOf(it) } ?: mutableSetOf()
        }
    }
}
