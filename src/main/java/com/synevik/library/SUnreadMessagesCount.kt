/*
 * Gson model that pairs the chat field with its unread message count; both default to 0.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class SUnreadMessagesCount(
    @SerializedName("unreadMessagesCount")
    val unreadMessagesCount: Int = 0,

    @SerializedName("chat")
    val chat: Int = 0,
)
