/*
 * Pushes chat state into the repository: a loaded chat marks the chat visible, and applied
 * settings set the online status. It subscribes to the message sender and the socket repository
 * when it is created.
 */
package com.synevik.library

import android.content.Context
import com.synevik.library.repository.socket.SocketRepository

internal class ChatStatusViewModel(
    context: Context,
    repository: Repository,
    messagesSender: MessageSender
) : BaseChatViewModel(context, repository),
    MessageSender.MessageListener, SocketRepository.Listener {

    private val messagesSender: MessageSender

    override fun onChatLoaded(chatData: ChatModel) {
        repository.setChatVisible(true)
    }

    override fun onChatSettingsApplied(settings: ChatSettings) {
        repository.setOnlineStatus(settings.teamOnline)
    }

    init {
        this.messagesSender = messagesSender
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Unsubscribing here stops both sources from holding or calling the cleared view model.
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this)
    }
}
