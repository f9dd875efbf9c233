/*
 * Gson model of a message attachment with an id, preview and title, which default to 0 and empty
 * strings when their keys are missing.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class MessageAttachment(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("preview")
    val preview: String = "",
    @SerializedName("title")
    val title: String = ""
) {
    override fun toString(): String {
        return "NMessageAttachment(id=$id, preview=$preview, title=$title)"
    }
}
