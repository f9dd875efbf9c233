/*
 * Settings record that Gson fills from JSON. @SerializedName binds each property to a snake_case
 * key. Only the public properties can be read by other code; the private ones are parsed and held
 * but not exposed.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class has a no-argument constructor and a key absent from
 * the JSON keeps its default; for example, tabsOption and showDefault become 1. The white_label
 * key fills brandingDisabled, and chat_customer_profile maps string keys to NPreChatSettings.
 */
data class AppAttributes(
        @SerializedName("allow_file_attachment") val allowFileAttachment: Boolean = false,
        @SerializedName("api_code") val apiCode: String = "",
        @SerializedName("api_instruction") private val apiInstruction: String = "",
        @SerializedName("api_instruction_subject") private val apiInstructionSubject: String = "",
        @SerializedName("display_name") val displayName: String = "",
        @SerializedName("gcm_api_key") private val gcmApiKey: String = "",
        @SerializedName("tabs_option") val tabsOption: Int = 1,
        @SerializedName("show_default") val showDefault: Int = 1,
        @SerializedName("icon") private val icon: String? = null,
        @SerializedName("is_active") private val isActive: Boolean = false,
        @SerializedName("name") private val name: String = "",
        @SerializedName("platform") private val platform: String = "",
        @SerializedName("secret") private val secret: String = "",
        @SerializedName("sound_disabled") private val soundDisabled: Boolean = false,
        @SerializedName("white_label") val brandingDisabled: Boolean = false,
        @SerializedName("gdpr_acceptance") val gdprAcceptance: Boolean = false,
        @SerializedName("gdpr_acceptance_offline") val gdprAcceptanceOffline: Boolean = false,
        @SerializedName("gdpr_policy_link") val gdprPolicyLink: String? = null,
        @SerializedName("disable_end_chat_option") val isEndChatDisabled: Boolean = false,
        @SerializedName("waiting_message") val isWaitingMessageEnabled: Boolean = false,
        @SerializedName("chat_customer_profile") val preChatData: Map<String, NPreChatSettings>? = null
)
