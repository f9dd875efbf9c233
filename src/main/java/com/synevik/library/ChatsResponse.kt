/*
 * Gson model of a chats reply: a map from integer keys to agents plus metadata, with only the map
 * exposed.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChatsResponse {
    @SerializedName("data")
    @Expose
    private var data: Map<Int, ApplicationAgent>? = null

    @SerializedName("meta")
    @Expose
    private var meta: ResponseMeta? = null

    val chats: Map<Int, ApplicationAgent>?
        get() = data
}
