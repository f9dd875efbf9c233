package com.synevik.library

/** The chat screen, as its view model calls it back: a message action, or the chat removed. */
internal interface MessagesListener {
    /**
     * The part kind and its value may each be null, so implementations check both.
     */
    fun onAction(kind: ChatMessage.Part.Kind?, value: Int?)
    fun onChatRemoved()

    /** Told when the screen has let go of the view model. */
    interface DetachCallback {
        fun onDetached()
    }
}
