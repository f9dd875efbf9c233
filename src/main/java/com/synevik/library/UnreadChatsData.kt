/*
 * Gson model carrying the unread chat count, which defaults to 0 when its key is missing.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class UnreadChatsData constructor(
    @SerializedName("unreadChatsCount")
    val unreadChatsCount: Int = 0
) {
    override fun toString(): String {
        return "HUnreadChatsData(unreadChatsCount=$unreadChatsCount)"
    }
}
