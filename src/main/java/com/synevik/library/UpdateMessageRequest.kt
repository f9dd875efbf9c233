/*
 * Gson request body for editing a message, written under the SerializedName keys; it can also be
 * built from a Message.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class UpdateMessageRequest(
    @SerializedName("id") private var messageId: Int? = null,
    @SerializedName("text") private var text: String? = null,
    @SerializedName("markdownText") private var markdownText: String? = null,
    @SerializedName("emailText") private var emailText: String? = null,
    @SerializedName("htmlText") private var htmlText: String? = null,
    @SerializedName("content") private var content: String? = null
) {

    /**
     * htmlText gets the markdown text rather than a separate HTML field, and emailText and content
     * stay null.
     */
    constructor(message: Message) : this(
        messageId = message.serverId,
        text = message.text,
        markdownText = message.markdownText,
        emailText = null,
        htmlText = message.markdownText,
        content = null
    )
}
