/*
 * Response body read by Gson; the data key holds the list of message queries.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NMessagesResponse(
    @SerializedName("data")
    val data: List<MessageQuery> = emptyList(),
)
