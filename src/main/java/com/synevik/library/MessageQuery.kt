/*
 * Holds a message record mapped by Gson, with a default for each constructor field, plus body
 * fields and helper predicates. The four text getters turn blank strings into null, so callers
 * need only a null check. The predicates classify a message by its type string, its sender and its
 * Broadcast's type and sendingType. The subtype checks build on hasBroadcastTarget, which requires
 * isFromAgent, so every combined broadcast check is false for messages not from an agent.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

open class MessageQuery(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("broadcastId")
    val broadcastId: Int? = null,

    @SerializedName("cid")
    var cid: String? = null,

    @SerializedName("subject")
    val subject: String? = null,

    @SerializedName("agent")
    val agent: Int? = null,

    @SerializedName("read")
    var read: Boolean = false,

    @SerializedName("createdAt")
    var createdAt: TimestampHolder = TimestampHolder(),

    @SerializedName("updatedAt")
    val updatedAt: TimestampHolder? = null,

    @SerializedName("notifyByEmail")
    val notifyByEmail: Boolean = false,

    @SerializedName("edited")
    val edited: Boolean = false,

    @SerializedName("customerNotified")
    val customerNotified: Boolean = false,

    @SerializedName("isResendIfUnseenDisabled")
    val resendIfUnseenDisabled: String? = null,

    @SerializedName("chat")
    var chat: Int = -1,

    @SerializedName("optionSelectionReply")
    var optionSelectionReply: OptionSelectionReply? = null,

    @SerializedName("broadcastChat")
    val broadcastChat: Int = 0,

    @SerializedName("externalId")
    val externalId: String? = null,

    @SerializedName("accessibleByCustomers")
    val accessibleByCustomers: Boolean = true,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("unreadMessagesCount")
    val unreadMessagesCount: Int = 0,

    @SerializedName("from")
    var from: String = "",

    @SerializedName("parameters")
    var parameters: ChatBotParameters? = null,

    @SerializedName("content")
    val content: List<ContentBlock>? = null,

    @SerializedName("broadcast")
    var broadcast: Broadcast? = null
) {

    // The backing field keeps whatever was set or parsed; only reads map blank values to null, so
    // a whitespace-only text reads as null.
    @SerializedName("text")
    var text: String? = null
        get() = if (field.isNullOrBlank()) null else field
    @SerializedName("htmlText")
    var htmlText: String? = null
        get() =  if (field.isNullOrBlank()) null else field
    @SerializedName("emailText")
    var emailText: String? = null
        get() = if (field.isNullOrBlank()) null else field
    @SerializedName("markdownText")
    var markdownText: String? = null
        get() = if (field.isNullOrBlank()) null else field
    // These three fields carry no SerializedName, so Gson maps them by their own names.
    var attachments: List<FileAttachment>? = null
    var knowledgeBase: MessageAttachment? = null
    var info: TechData? = null

    fun isBroadcastKind3(): Boolean {
        return broadcast?.type == 3
    }

    fun isBroadcastKind2(): Boolean {
        return broadcast?.type == 2
    }

    // Both checks must hold; because the subtype check needs an agent sender, a type-1 broadcast
    // from anyone else gives false.
    fun isBroadcastKind1Subtype1(): Boolean {
        return isBroadcastSubtype1() && isBroadcastKind1()
    }

    fun isBroadcastKind2Subtype2(): Boolean {
        return isBroadcastSubtype2() && isBroadcastKind2()
    }

    fun isBroadcastKind1Subtype2(): Boolean {
        return isBroadcastSubtype2() && isBroadcastKind1()
    }

    fun isBroadcastKind1(): Boolean {
        return broadcast?.type == 1
    }

    fun isBroadcastSubtype1(): Boolean {
        // With no broadcast, broadcast?.sendingType is null, so the comparison is false rather
        // than throwing.
        return hasBroadcastTarget() && broadcast?.sendingType == 1
    }

    fun isBroadcastSubtype2(): Boolean {
        return hasBroadcastTarget() && broadcast?.sendingType == 2
    }

    fun hasBroadcastTarget(): Boolean {
        // False when the sender is not an agent or when there is no broadcast.
        return isFromAgent() && broadcast?.id != null
    }

    fun isFromAgent(): Boolean {
        // Exact, case-sensitive match; any other sender value, including the default, is not an
        // agent.
        return from == "agent"
    }

    fun isMessage(): Boolean {
        return type == "message"
    }

    fun isEmail(): Boolean {
        return type == "email"
    }

    fun isKnowledgeBase(): Boolean {
        // A knowledgeBase type whose knowledgeBase attachment was not parsed is not treated as
        // one.
        return type == "knowledgeBase" && knowledgeBase != null
    }

    fun isTech(): Boolean {
        return type == "tech"
    }

    fun isAgentMessageNotified(): Boolean {
        // All three must hold: an agent sender, type message and customerNotified set.
        return isFromAgent() && isMessage() && customerNotified
    }

}
