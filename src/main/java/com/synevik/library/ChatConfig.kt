/*
 * Holds chat feature switches that Gson reads from JSON under the SerializedName keys. Callers
 * read them only through the getters, so they cannot be changed. When the constructor is called
 * directly, most switches default to false, ping defaults to true and both view types default to
 * -1.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class ChatConfig(
    @SerializedName("allowErrorLogging")
    private val allowErrorLogging: Boolean = false,
    @SerializedName("allowBranding")
    private val allowBranding: Boolean? = null,
    @SerializedName("allowAttachments")
    private val allowAttachments: Boolean? = null,
    @SerializedName("allowNetworkLogging")
    private val allowNetworkLogging: Boolean = false,
    @SerializedName("allowPing")
    private val allowPing: Boolean = true,
    @SerializedName("allAgentsOnline")
    private val allAgentsOnline: Boolean = false,
    @SerializedName("messageTypeLogEnabled")
    private val messageTypeLogEnabled: Boolean = false,
    @SerializedName("chatViewType")
    private val chatViewType: Int = -1,
    @SerializedName("defaultViewType")
    private val defaultViewType: Int = -1,
) {

    /**
     * -1 is the constructor default for both view types when no value is given.
     */
    fun getChatViewType(): Int = chatViewType
    fun getDefaultViewType(): Int = defaultViewType

    fun getAllAgentsOnline() = allAgentsOnline

    /**
     * Unlike the logging switches, this switch and allowBranding are nullable, so null stays
     * distinct from an explicit false and the caller picks the fallback.
     */
    fun getAllowAttachments(): Boolean? {
        return allowAttachments
    }

    fun getAllowBranding(): Boolean? = allowBranding

    fun getAllowErrorLogging(): Boolean {
        return allowErrorLogging
    }

    fun getMessageTypeLogEnabled(): Boolean {
        return messageTypeLogEnabled
    }

    fun getAllowNetworkLogging(): Boolean {
        return allowNetworkLogging
    }

    fun getAllowPing(): Boolean {
        return allowPing
    }
}
