package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The number of the customer's chats with unread messages: {"data":{"count":N}}.
 */
internal class UnreadChatsCount(
    @SerializedName("data")
    val data: Count = Count()
) {
    /**
     * The defaults give a no-argument constructor, so a left-out count reads as 0.
     */
    class Count(
        @SerializedName("count")
        val count: Int = 0
    )
}
