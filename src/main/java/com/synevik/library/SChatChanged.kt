/*
 * Gson-mapped snapshot of one chat's changed state: last message details, assigned agent,
 * department, status and lock flag. Only lastMessageAt and id have non-null defaults, with id set
 * to -1; every other field stays null when it is not supplied.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class SChatChanged(
    @SerializedName("lastMessageAt")
    val lastMessageAt: TimestampHolder = TimestampHolder(),
    @SerializedName("id")
    val id: Int = -1,
    @SerializedName("agent")
    val agent: Int? = null,
    @SerializedName("lastMessageText")
    val lastMessageText: String? = null,
    @SerializedName("lastMessageId")
    val lastMessageId: Int? = null,
    @SerializedName("department")
    val department: Int? = null,
    @SerializedName("lastCommunicatedAgentId")
    val lastCommunicatedAgentId: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null
)
