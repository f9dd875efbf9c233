/*
 * Chat list read from a JSON "data" field; constructing it without arguments gives an empty list.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class ChatSearchResult(
        @SerializedName("data")
        val data: List<ChatModel> = emptyList()
) {
    override fun toString() = "NChatsResponse(data=$data)"
}
