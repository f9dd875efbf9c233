package com.synevik.library

import com.synevik.library.core.Callback

/**
 * Tells the host app's callback how the message it sent through the SDK went: the text the
 * server stored, or the error. The sender holds its listeners weakly, so each one is kept here
 * until it has answered once.
 */
internal class MessageSendListener(
    private val callback: Callback<String>?,
    private val controller: ChatController
) : MessageSender.MessageListener {

    init {
        // The static set keeps this object reachable while the sender holds it only weakly.
        waiting += this
    }

    override fun onMessageSent(message: MessageQuery?) {
        // remove returns true only once, so the callback gets at most one answer.
        if (waiting.remove(this)) callback?.onSuccess(message?.text.orEmpty())
    }

    override fun onError(chatId: Int, messageCode: String) {
        if (waiting.remove(this)) callback?.onError(messageCode)
    }

    private companion object {
        val waiting: MutableSet<MessageSendListener> = java.util.Collections.synchronizedSet(mutableSetOf())
    }
}
