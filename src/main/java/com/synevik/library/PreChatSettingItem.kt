/*
 * Describes one pre-chat form field from Gson: its attribute, its visible and required flags, and
 * its phrase key. Every parameter has a default, so JSON keys that are absent keep those defaults.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NPreChatSettingItem(
    @SerializedName("attribute")
    private val attribute: String = "",

    @SerializedName("visible")
    private val visible: Boolean = false,

    @SerializedName("required")
    private val required: Boolean = false,

    @SerializedName("phrase_key")
    private val phraseKey: String = ""
) {

    fun getAttribute() = attribute

    fun isRequired() = required

    fun isVisible() = visible

    override fun toString() =
        "NPreChatSettingItem(attribute=$attribute, visible=$visible, required=$required, phraseKey=$phraseKey)"

}
