/*
 * Gson model of chat settings, filled from the annotated JSON keys and read-only outside the
 * class.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class ChatSettings {
    @SerializedName("id")
    private var settingsId: Int = 0

    @SerializedName("team_online")
    var teamOnline: Boolean = false
        private set

    @SerializedName("chat_enabled")
    var chatEnabled: Boolean = false
        private set
}
