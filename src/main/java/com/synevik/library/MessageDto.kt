/*
 * Gson data holder for a message, mapping the "id" and "type" JSON keys to two private nullable
 * fields.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageDto {
    @SerializedName("id")
    @Expose
    private var messageId: Int? = null

    @SerializedName("type")
    @Expose
    private var messageType: String? = null
}
