package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Marks a chat hidden from (deleted = true) or shown in the customer's list.
 */
internal class ChatStatePayload(
    @SerializedName("deleted")
    val deleted: Boolean
)
