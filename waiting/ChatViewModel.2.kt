package com.synevik.library

import com.gapps.library.api.models.video.VideoPreviewModel

class ChatViewModel {

  private var broadcastController: BroadcastController? = null

  /**
   * Only the first page (messageId 0) is handled. For any other page this returns without loading
   * more.
   */
  private class MessagesLoadedCallback(
    val messageId: Int,
    val viewModel: ChatViewModel
  ) {
    fun onMessagesLoaded(chatId: Int, messages: List<ChatMessage>) {
      if (messageId != 0) return

      if (viewModel.isStarted) {
        val message = messages.firstOrNull()

        // Only while started: a broadcast on the first message gets a controller and is marked
        // unread.
        message?.broadcast?.let { event ->
          viewModel.broadcastController = BroadcastController(
            viewModel.repository, event, viewModel
          )

          viewModel.broadcastController?.markBroadcastUnread()
        }
      }

      viewModel.loadNextPage()
    }
  }

  private class VideoPreviewCallback(val callback: (VideoPreviewModel)-> Unit) {
    fun onPreviewReady(videoPreview: VideoPreviewModel) {
      callback(videoPreview)
    }
  }

  private suspend fun processMessageCoroutine(
    item: MessageQuery
  ) {
    // Messages for other chats are ignored.
    if (item.chatId != chatId)
      return

    val mapper = services.queryConverter()
    val chatMessage = mapper.convert(item)

    // if this is rating
    if (item.type == "request_rating") {
      showRatingRequest()
      return
    }

    this.appendMessage(chatMessage)

    messagesLive.postValue(MessagesState.MessageList(listOf(chatMessage)))

    // Marks the chat read only when read info is present.
    if (item.readInfo != null) markAsRead()

    if (item.isPageLoadRequired) loadNextPage()
  }

  private suspend fun loadMessageCoroutine(item: MessageQuery?) {
    if (item == null) return
    if (item.chatId != chatId) return

    val chatMessage = services.queryConverter().convert(item)

    messagesLive.postValue(MessagesState.MessageSingle(chatMessage))
  }

  private suspend fun loadMessagesCoroutine(items: List<Message>) {
    val collection = items.filter { it.chatId == chatId }
    // Nothing is posted when no message belongs to this chat.
    if (collection.isEmpty()) return

    val mapper = services.messageMapper()
    val messages: List<ChatMessage> = collection.map { message: Message ->
      mapper.map(message)
    }

    messagesLive.postValue(MessagesState.MessageList(messages))
  }
}
