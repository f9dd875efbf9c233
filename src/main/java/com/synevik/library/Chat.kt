package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A chat as the server answers a read, a create or a broadcast reply: the chat, and the message
 * that the call created, if any.
 */
internal class Chat(
    @SerializedName("chat")
    val chat: ChatModel? = null,
    @SerializedName("message")
    private val message: MessageQuery? = null
) {
    /**
     * Null when the reply created no message; the field is read only through this accessor.
     */
    fun message(): MessageQuery? = message
}
