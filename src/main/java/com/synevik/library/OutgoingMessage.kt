/*
 * Builds the JSON payload sent for an outgoing Message. The secondary constructor first copies
 * Message fields through the primary one. It then rebuilds contentBlocks, markdownText and
 * plainText from the text, the file list and any knowledge-base attachment, replacing the values
 * the primary constructor set for them. The order of the steps matters: whether a text block was
 * added decides whether file links are written into the text.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class OutgoingMessage(

    @SerializedName("text")
    private var plainText: String? = null, // text body
    @SerializedName("markdownText")
    var markdownText: String? = null, // markdown text body
    @SerializedName("emailText")
    private var emailText: String? = null, // e-mail body
    @SerializedName("htmlText")
    private var htmlText: String? = null, // html body
    @SerializedName("subject")
    private var subject: String? = null,
    @SerializedName("content")
    private var contentBlocks: List<ContentNode>? = null,
    @SerializedName("type")
    private var messageType: String = "",
    @SerializedName("from")
    private var sender: String = "agent", // sender
    @SerializedName("createdAt")
    private var createdAt: String = "",
    @SerializedName("file")
    private var files: List<AttachmentFile>? = null, // details of file if file exists
    @SerializedName("cid")
    private var contentId: String = ""
) {
    constructor(message: Message) : this(
        plainText = message.text,
        markdownText = message.markdownText,
        emailText = message.emailText,
        htmlText = message.htmlText,
        subject = message.subject,
        files = message.file?.let { listOf(AttachmentFile(it)) } ?: emptyList(),
        messageType = message.type,
        sender = message.from,
        createdAt = message.time,
        contentId = message.clientId
    ) {
        val blocks = mutableListOf<ContentNode>()

        // A non-null text, even an empty one, becomes one "block" node that wraps a single "text"
        // node.
        message.text?.let { text ->
            blocks.addAll(
                listOf(
                    ContentNode(
                        type = "block",
                        children = listOf(
                            ContentNode(
                                text = text,
                                type = "text"
                            )
                        )
                    )
                )
            )
        }

        val text = StringBuilder()
        val plainText = StringBuilder()

        // Blocks are empty only when the text is null, and only then are files rendered as links.
        // For example, two files a.png and b.pdf give "[a.png](u1) [b.pdf](u2)" and "a.png | u1
        // b.pdf | u2".
        if (blocks.isEmpty()) {
            this.files.orEmpty().takeIf { it.isNotEmpty() }?.let { files ->
                files.forEachIndexed { index, value ->
                    text.append("[" + value.originalFilename + "]")
                    val imageUrl = getImageUrl(3, value.cdnName)
                    text.append("($imageUrl)")

                    plainText.append(value.originalFilename)
                    plainText.append(" | ")
                    plainText.append(imageUrl)

                    if (index != files.lastIndex) {
                        text.append(" ")
                        plainText.append(" ")
                    }
                }
            }
        } else {
            // This branch runs only when message.text is non-null, because only then was a block
            // added.
            text.append(message.text)
            plainText.append(message.text)
        }

        // The knowledge-base link is appended directly after the earlier text with no separator.
        // For example, "Hi" with title T and url U gives the markdown "Hi[T](U)".
        message.attachments?.let { knowledgeBase ->
            blocks.add(
                ContentNode(
                    id = knowledgeBase.id,
                    kind = "article",
                    type = "knowledgeBase"
                )
            )

            text.append("[" + knowledgeBase.title + "]")
            text.append("(" + knowledgeBase.url + ")")

            plainText.append(knowledgeBase.title)
            plainText.append(" | ")
            plainText.append(knowledgeBase.url)
        }

        // These assignments overwrite the contentBlocks, markdownText and plainText values passed
        // to the primary constructor.
        contentBlocks = blocks
        markdownText = text.toString()
        this.plainText = plainText.toString()

    }

    /**
     * Only cdnName and originalFilename are public, because the link-building code reads them. The
     * other fields are only serialized.
     */
    internal class AttachmentFile(
        @SerializedName("cdn_name")
        val cdnName: String? = null,
        @SerializedName("extension")
        private val extension: String? = null,
        @SerializedName("original_filename")
        val originalFilename: String? = null,
        @SerializedName("size")
        private val size: Long? = null,
        @SerializedName("resource_type")
        private val resourceType: String? = null
    ) {
        constructor(file: Message.FileAttachment) : this(
            cdnName = file.cdnName,
            extension = file.extension,
            originalFilename = file.originalFilename,
            size = file.size,
            resourceType = file.resourceType
        )
    }

}
