/*
 * Holds the chat settings payload that Gson fills from the named JSON keys, and turns the nested
 * application attributes into flags for the chat screen. Each derived property reads data, then
 * its attributes, and substitutes a fixed default when either is absent, so those flags are never
 * null. The team-online and chat-visible values are returned exactly as parsed and can be null.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ChatSettingsResponse {

    @SerializedName("data")
    @Expose
    private var data: ApplicationData? = null

    @SerializedName("included")
    @Expose
    private var included: List<Any>? = null

    @SerializedName("agents")
    @Expose
    private var agents: AgentSettings? = null

    @SerializedName("is_mobile")
    @Expose
    private var isMobile: Boolean? = null

    @SerializedName("is_team_online")
    @Expose
    private var isTeamOnline: Boolean? = null

    @SerializedName("is_chat_visible")
    @Expose
    private var isChatVisible: Boolean? = null

    @SerializedName("operating_hours")
    @Expose
    private var operatingHours: Any? = null

    fun getAgents() = agents

    fun getData() = data

    /**
     * Falls back to 1 when data or its attributes are missing, which is the same default as
     * showDefault.
     */
    val tabsOption
        get() = data?.getAttributes()?.tabsOption ?: 1

    val showDefault
        get() =  data?.getAttributes()?.showDefault ?: 1

    /**
     * Built anew on every read. Both GDPR acceptance flags default to true, while a missing policy
     * link stays null.
     */
    val gdprCondition: ConditionalInput
        get() {
            return ConditionalInput(
                data?.getAttributes()?.gdprAcceptance ?: true,
                data?.getAttributes()?.gdprAcceptanceOffline ?: true,
                data?.getAttributes()?.gdprPolicyLink
            )
        }

    val isAttachmentsAllowed
        get() = data?.getAttributes()?.allowFileAttachment ?: true

    /**
     * Inverts whiteLabel, so true in the payload gives false here; missing data leaves the branding
     * on.
     */
    val isBrandingEnabled
        get() = data?.getAttributes()?.brandingDisabled?.not() ?: true

    fun getChatVisible() = isChatVisible

    /**
     * Defaults to false, unlike the other derived booleans here, which all default to true.
     */
    val isEndChatAllowed
        get() = data?.getAttributes()?.isEndChatDisabled?.not() ?: false

    fun getTeamOnline() = isTeamOnline

    fun isEnabled(): Boolean {
        return true
    }

    val isWaitingMessageEnabled
        get() = data?.getAttributes()?.isWaitingMessageEnabled ?: true

    /**
     * Picks the "online" or "offline" profile entry, and falls back to empty pre-chat settings when
     * the profile or that key is missing.
     */
    fun getPreChatSettings(isOnline: Boolean): NPreChatSettings {
        return data?.getAttributes()?.preChatData?.let { profile ->
            if (isOnline) profile["online"]
            else profile["offline"]
        } ?: NPreChatSettings()
    }
}
