/*
 * Gson model for an unread chat count that defaults to 0.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class SUnreadChatsCount(
    @SerializedName("unreadChatsCount")
    val unreadChatsCount: Int = 0
)
