/*
 * Defines a narrow set of chat-sending calls: create a chat, send or update a message, and reply
 * to a broadcast chat. HcApi overrides each of them and adds the HTTP verb and path annotations;
 * the parameter annotations here mirror those on the overrides.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.Chat
import com.synevik.library.ConversationDraft
import com.synevik.library.Message
import com.synevik.library.OutgoingMessage
import com.synevik.library.UpdateMessageRequest

import retrofit2.http.Body
import retrofit2.http.Path

internal interface MessageSenderApi {
    suspend fun replyBroadcastChatAsync(
        @Path("chatId") chatId: Int,
        @Body chat: HashMap<String, Any>
    ): Chat

    suspend fun createChatAsync(
        @Body chat: ConversationDraft
    ): Chat

    suspend fun sendMessageAsync(
        @Path("chatId") chatId: Int,
        @Body message: OutgoingMessage
    ): Message

    suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: UpdateMessageRequest
    ) : Message
}
