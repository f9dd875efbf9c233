/*
 * Maps one chat record from JSON through Gson. Every constructor parameter has a default, so
 * Kotlin also generates a no-argument constructor. Gson can use that constructor, which keeps
 * these defaults for keys absent from the JSON. One derived flag reads the chat type, and one body
 * property sits outside the data-class contract.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The defaults are the values a caller gets when a key is absent: chatId is -1 and status is 0.
 * lastCustomerSubject and notes are a bare Any() rather than null. createdAt and customer are
 * fresh empty objects.
 */
data class ChatModel(
    @SerializedName("id")
    val chatId: Int = -1,
    @SerializedName("broadcastChat")
    val broadcastChatId: Int? = null,
    @SerializedName("heardFrom")
    val heardFrom: TimestampHolder? = null,
    @SerializedName("dateToSort")
    val dateToSort: TimestampHolder? = null,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("applicationId")
    val applicationId: Int? = null,
    @SerializedName("createdAt")
    val createdAt: TimestampHolder = TimestampHolder(),
    @SerializedName("lastMessageAt")
    val lastMessageAt: TimestampHolder? = null,
    @SerializedName("lastMessage")
    val lastMessage: MessageQuery? = null,
    @SerializedName("customer")
    val customer: User = User(),
    @SerializedName("agent")
    val agent: Int? = null,
    @SerializedName("lastCommunicatedAgentId")
    val lastCommunicatedAgentId: Int? = null,
    @SerializedName("communicatedAgents")
    val communicatedAgents: List<Int>? = null,
    @SerializedName("closedBy")
    val closedBy: String? = null,
    @SerializedName("lastCustomerSubject")
    val lastCustomerSubject: Any? = Any(),
    @SerializedName("notes")
    val notes: Any? = Any(),
    @SerializedName("closedAt")
    val closedAt: TimestampHolder? = null,
    @SerializedName("unreadMessagesCount")
    val unreadMessagesCount: Int? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("rating")
    val rating: Int? = null,
    @SerializedName("department")
    val department: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null
) {
    // This property is declared in the body, so equals, hashCode, copy and componentN ignore it.
    // The private setter lets outside code read it but never assign it.
    var meta: CustomerAttributes? = null
        private set

    // This is true only for the exact string "broadcastChat". A null type gives false, and
    // broadcastChatId plays no part.
    val isBroadcastChat: Boolean
        get() = type == "broadcastChat"

    // The text carries the label "NChatData" and lists the constructor properties only, leaving
    // out meta.
    override fun toString(): String {
        return "NChatData(id=" + chatId + ", broadcastChatId=" + broadcastChatId + ", heardFrom=" + heardFrom +
            ", dateToSort=" + dateToSort + ", status=" + status + ", applicationId=" + applicationId +
            ", createdAt=" + createdAt + ", lastMessageAt=" + lastMessageAt + ", lastMessage=" + lastMessage +
            ", customer=" + customer + ", agent=" + agent + ", lastCommunicatedAgentId=" + lastCommunicatedAgentId +
            ", communicatedAgents=" + communicatedAgents + ", closedBy=" + closedBy +
            ", lastCustomerSubject=" + lastCustomerSubject + ", notes=" + notes + ", closedAt=" + closedAt +
            ", unreadMessagesCount=" + unreadMessagesCount + ", type=" + type + ", rating=" + rating +
            ", department=" + department + ", locked=" + locked + ")"
    }
}
