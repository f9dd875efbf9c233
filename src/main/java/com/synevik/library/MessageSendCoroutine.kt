/*
 * Sends one message through exactly one API call, chosen by its flags, and passes the server's
 * reply to each listener whose weak reference is still alive. On success the message is removed.
 * On failure the error is logged. Not-found errors mark the message read and re-enqueue it without
 * notifying anyone. Auth errors skip the re-enqueue. All other errors re-enqueue it. The finally
 * block runs processQueue on every exit, including the early return, so the queue keeps draining
 * whether the send succeeded or failed.
 */
package com.synevik.library

internal suspend fun MessageSender.sendMessageCoroutine(message: Message) {
  try {
    val outgoingMessage = OutgoingMessage(message)
    val department = message.department
    val replyToId = message.replyToId
    /* internal message */
    when {
      message.isInternal -> {
        val body = hashMapOf<String, Any>("message" to outgoingMessage)
        if (department != null) {
          body["department"] = department
        }
        val result = api.replyBroadcastChatAsync(message.chatId, body).message()

        listeners.forEach {
          it.get()?.onMessageSent(result)
        }
      }
      // A message re-enqueued after a not-found error has isRead set to true, so unless it is
      // internal its next attempt lands here and creates a new chat instead.
      message.isRead -> {
        /* start conversation */
        val draft = ConversationDraft(
            message = outgoingMessage,
            department = department,
            customer = replyToId
        )
        val createdChat = api.createChatAsync(draft).message()

        listeners.forEach {
          it.get()?.onMessageSent(createdChat)
        }
      }
      message.hasReply -> {
        /* bot reply */
        val botReply = message.query ?: throw IllegalArgumentException("Bot answer is null")
        val botAnswerResult = botApi.sendResponse(botReply).message()
        // If the bot API returns null, a blank MessageQuery is built and filled in locally, so
        // listeners still receive a result.
        val query = botAnswerResult ?: MessageQuery()
        query.cid = message.clientId
        query.text = outgoingMessage.markdownText
        query.read = false
        query.type = "optionSelectionReply"
        query.parameters = ChatBotParameters(
            fieldType = "dataCollectionReply",
            option = botReply.variables?.reply?.option
        )
        query.from = "customer"
        query.chat = message.chatId
        query.createdAt = TimestampHolder(0)

        listeners.forEach {
          it.get()?.onMessageSent(query)
        }
      }
      message.hasServerId -> {
        val draft = UpdateMessageRequest(message)
        // A null serverId is sent as -1, since hasServerId was already checked before this branch.
        val edited = api
            .updateMessageAsync(message.chatId, message.serverId ?: -1, draft)
            .message()

        listeners.forEach {
          it.get()?.onMessageSent(edited)
        }
      }
      else -> {
        val result = api.sendMessageAsync(message.chatId, outgoingMessage).message()

        listeners.forEach {
          it.get()?.onMessageSent(result)
        }
      }
    }
    removeMessage(message)
  } catch (e: Exception) {
    Logger.logError("HCMessagesSender", e)

    when {
      e.isNotFound() -> {
        message.isRead = true
        senderCache.enqueue(message)
        return
      }
      // Auth failures are neither re-enqueued nor returned early, so listeners still get onError.
      e.isAuthError() -> {
      }
      else -> {
        senderCache.enqueue(message)
      }
    }

    listeners.forEach {
      it.get()?.onError(message.chatId, e.localizedMessage ?: "unknown error")
    }
  } finally {
    processQueue()
  }
}
