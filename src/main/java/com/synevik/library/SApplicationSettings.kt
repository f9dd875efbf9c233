/*
 * Holds application settings that Gson reads from the JSON keys named in the annotations. Every
 * field is nullable and defaults to null, so a missing key stays null.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class SApplicationSettings(
    @SerializedName("displayName") val displayName: String? = null,
    @SerializedName("allowFileAttachment") val allowFileAttachment: Boolean? = null,
    @SerializedName("androidWaitingMessage") val androidWaitingMessage: Boolean? = null,
    @SerializedName("disableEndChatOption") val disableEndChatOption: Boolean? = null,
    @SerializedName("whiteLabel") val whiteLabel: Boolean? = null
) {
    override fun toString(): String {
        // Three labels differ from their property names; for example, whiteLabel is printed as
        // brandingDisabled.
        return "SApplicationSettings(displayName=$displayName, allowFileAttachment=$allowFileAttachment, waitingMessage=$androidWaitingMessage," +
                " endChatDisabled=$disableEndChatOption, brandingDisabled=$whiteLabel)"
    }
}
