/*
 * Gson model for a chat-bot step's parameters, such as choice options, field type, placeholder,
 * path and pattern. Every top-level field is nullable and defaults to null.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class ChatBotParameters(
    @SerializedName("options")
    val options: List<Option>? = null,
    @SerializedName("option")
    val option: String? = null,
    @SerializedName("workflow")
    val workflow: String? = null,
    @SerializedName("fieldType")
    val fieldType: String? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("placeholder")
    val placeholder: String? = null,
    @SerializedName("path")
    val path: List<String>? = null,
    @SerializedName("pattern")
    val pattern: String? = null
) {
    /**
     * One selectable choice, read from the JSON keys id and value.
     */
    data class Option(
        @SerializedName("id")
        var id: String,
        @SerializedName("value")
        var value: String,
    )

}
