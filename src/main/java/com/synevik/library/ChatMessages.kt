package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * One page of a chat's messages, oldest first, with the chat they belong to.
 */
internal class ChatMessages(
    @SerializedName("data")
    val messages: List<MessageQuery> = emptyList(),
    @SerializedName("chat")
    val chat: ChatModel? = null
)
