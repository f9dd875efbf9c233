package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The defaults describe a disabled pre-chat form with no items.
 */
data class NPreChatSettings(
    @SerializedName("is_enabled")
    val isEnabled: Boolean = false,
    @SerializedName("settings")
    val settings: List<NPreChatSettingItem> = listOf(),
)
