/*
 * Models a chat message that Gson reads and writes, together with the nested payload types it
 * carries. A message comes from one of two places. The public constructor fills only the wire
 * fields. MessageBuilder.build() instead hands the builder and its server id to the private
 * constructor, which also copies local state such as chat id, status, read and reply flags.
 * FileAttachmentBuilder and QueryPayloadBuilder assemble the file and bot-reply payloads that
 * MessageBuilder takes in. When the server answers a send and its answer is read into this class,
 * message() turns it into a MessageQuery.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

internal class Message {

    @SerializedName("subject")
    var subject: String? = null
        private set

    @SerializedName("type")
    var type: String = ""
        private set

    @SerializedName("from")
    var from: String = "agent"
        private set

    @SerializedName("time")
    var time: String = ""
        private set

    @SerializedName("attachments")
    var attachments: KnowledgeArticle? = null
        private set

    @SerializedName("file")
    var file: FileAttachment? = null

    @SerializedName("query")
    var query: QueryPayload? = null
        private set

    @SerializedName("text")
    var text: String? = null

    /**
     * Each new instance gets a random UUID as its client id, and message() passes it on as cid.
     */
    @SerializedName("cid")
    var clientId = UUID.randomUUID().toString()

    @SerializedName("markdownText")
    var markdownText: String? = null
        private set

    @SerializedName("emailText")
    var emailText: String? = null
        private set

    @SerializedName("htmlText")
    var htmlText: String? = null
        private set

    @SerializedName("department")
    var department: Department? = null
        private set

    @Expose(serialize = false, deserialize = false)
    var serverId: Int? = null
        private set

    @Expose(serialize = false, deserialize = false)
    var chatId: Int = -1
        private set

    @Expose(serialize = false, deserialize = false)
    var timestamp: Long = 0L
        private set

    @Expose(serialize = false, deserialize = false)
    var isRead: Boolean = false

    @Expose(serialize = false, deserialize = false)
    var hasReply: Boolean = false
        private set

    @Expose(serialize = false, deserialize = false)
    var status: Int = -1
        private set

    @Expose(serialize = false, deserialize = false)
    var replyToId: Int? = null
        private set

    @Expose(serialize = false, deserialize = false)
    var isInternal: Boolean = false
        private set

    /**
     * Only type "email" counts. MessageBuilder.withSubject sets that type for a non-null subject,
     * but a later withAttachments or withPrivate call replaces it.
     */
    val isEmail
        get() = type == "email"

    /**
     * A missing server id is treated as -1, so null and -1 both give false while 0 gives true.
     */
    val hasServerId get() = (serverId ?: -1) >= 0

    /** The id, chat and time the server gives a message it stored, read from its answer to a send. */
    @SerializedName("id")
    private var storedId: Int? = null

    @SerializedName("chat")
    private var storedChat: Int? = null

    @SerializedName("createdAt")
    private var storedAt: TimestampHolder? = null

    /**
     * The server's answer to a send, as the chat screens read messages; null for an answer that is
     * not a stored message, such as the bot gateway's, which carries no id and no sender.
     */
    fun message(): MessageQuery? = storedId?.let { id ->
        MessageQuery(
            id = id,
            cid = clientId,
            chat = storedChat ?: chatId,
            createdAt = storedAt ?: TimestampHolder(timestamp),
            type = type,
            from = from
        ).also {
            // The chat and time fall back to this instance's chatId and timestamp when the answer
            // lacks them. Beyond the constructor arguments, only text and markdownText are carried
            // over.
            it.text = text
            it.markdownText = markdownText
        }
    }

    /**
     * Sets only the wire fields, so local state keeps its defaults: chatId -1, status -1, serverId
     * null and all flags false. The builder constructor calls this with no arguments before it
     * overwrites the fields.
     */
    constructor(
        text: String? = null,
        markdownText: String? = null,
        emailText: String? = null,
        htmlText: String? = null,
        subject: String? = null,
        type: String = "",
        from: String = "agent",
        time: String = "",
        file: FileAttachment? = null,
        department: Department? = null,
        attachments: KnowledgeArticle? = null,
        query: QueryPayload? = null
    ) {
        this.text = text
        this.markdownText = markdownText
        this.emailText = emailText
        this.htmlText = htmlText
        this.subject = subject
        this.type = type
        this.from = from
        this.time = time
        this.file = file
        this.department = department
        this.attachments = attachments
        this.query = query
    }

    private constructor(builder: MessageBuilder, serverId: Int?) : this() {
        this.serverId = serverId
        this.text = builder.text
        // The builder's single text is reused for every text form. For example, subject "Hi" with
        // text "x" sets all four text fields to "x", while no subject leaves emailText and
        // htmlText null.
        this.markdownText = builder.text
        this.emailText = if (builder.subject != null) builder.text else null
        this.htmlText = if (builder.subject != null) builder.text else null
        this.chatId = builder.chatId
        this.timestamp = builder.timestamp
        this.status = builder.status
        this.replyToId = builder.replyToId
        this.isInternal = builder.isInternal
        this.subject = builder.subject
        this.isRead = builder.isRead
        this.hasReply = builder.hasReply
        this.type = builder.type
        this.from = builder.from
        // This must stay after timestamp is assigned above, or it would format the default 0L
        // instead of the builder's value.
        this.time = timestamp.formatTimestamp()
        this.attachments = builder.attachments
        this.file = builder.file
        this.query = builder.query
        this.department = builder.department
    }

    class FileAttachment(
        @SerializedName("cdn_name")
        val cdnName: String? = null,

        @SerializedName("extension")
        val extension: String? = null,

        @SerializedName("original_filename")
        val originalFilename: String? = null,

        @SerializedName("size")
        val size: Long? = null,

        @SerializedName("resource_type")
        val resourceType: String? = null,
    ) {
        /**
         * This is not a constructor parameter, so only FileAttachmentBuilder can set it.
         */
        var thumbnail: AttachmentMeta? = null
            private set

        private constructor(builder: FileAttachmentBuilder) : this(
            cdnName = builder.cdnName,
            extension = builder.extension,
            originalFilename = builder.originalFilename,
            size = builder.size,
            resourceType = builder.resourceType,
        ) {
            this.thumbnail = builder.thumbnail
        }

        class FileAttachmentBuilder {
            var cdnName: String? = null
                private set

            var extension: String? = null
                private set

            var originalFilename: String? = null
                private set

            var size: Long? = null
                private set

            var resourceType: String? = null
                private set

            var thumbnail: AttachmentMeta? = null
                private set

            fun withCdnName(cdnName: String?) = apply { this.cdnName = cdnName }

            fun withExtension(extension: String?) = apply { this.extension = extension }

            fun withOriginalFilename(originalFilename: String?) = apply { this.originalFilename = originalFilename }

            fun withSize(size: Long?) = apply { this.size = size }

            fun withResourceType(resourceType: String?) = apply { this.resourceType = resourceType }

            fun withThumbnail(thumbnail: AttachmentMeta?) = apply { this.thumbnail = thumbnail }

            /**
             * Thumbnail is not checked, so a builder holding only a thumbnail yields null.
             */
            fun build(): FileAttachment? {
                if (cdnName == null && extension == null &&
                    originalFilename == null && size == null && resourceType == null
                ) return null
                return FileAttachment(this)
            }
        }
    }

    /**
     * The constructor is private, so instances come only from QueryPayloadBuilder.
     */
    class QueryPayload private constructor(
        @SerializedName("query")
        var query: String? = null,

        @SerializedName("variables")
        var variables: Variables? = null
    ) {
        data class Variables(
            @SerializedName("reply")
            var reply: Reply? = null
        ) {
            data class Reply(
                @SerializedName("option")
                var option: String? = null,

                @SerializedName("value")
                var value: String? = null,

                @SerializedName("replyId")
                var replyId: String? = null,

                @SerializedName("workflowId")
                var workflowId: String? = null
            )
        }

        /**
         * The builder owns one payload, one Variables and one Reply, and build() links and returns
         * that same payload. Calling build() twice returns the same object, and with* calls made
         * after build() still change the payload already returned.
         */
        class QueryPayloadBuilder {
            private val payload = QueryPayload()
            private val variables = Variables()
            private val reply = Variables.Reply()

            fun withOption(option: String?) = apply { reply.option = option }

            fun withQuery(query: String?) = apply { payload.query = query }

            fun withReplyId(replyId: String?) = apply { reply.replyId = replyId }

            fun withValue(value: String?) = apply { reply.value = value }

            fun withWorkflowId(workflowId: String?) = apply { reply.workflowId = workflowId }

            fun build(): QueryPayload {
                payload.variables = variables
                // The reply is always attached, even when none of its fields was set.
                payload.variables?.reply = reply
                return payload
            }
        }
    }

    /**
     * Its private fields are not read by any code here. Gson reaches fields reflectively when
     * serializing.
     */
    @Suppress("unused")
    class Department(
        @SerializedName("id")
        private val id: Int,

        @SerializedName("type")
        private val type: String
    )

    /**
     * Type starts as "message" here but as "" on Message. Several setters also change other
     * fields, so call order matters. The last of withSubject, withAttachments or withPrivate to
     * set type wins: withSubject("Re") followed by withPrivate(false) gives type "message", yet
     * the subject still fills emailText and htmlText.
     */
    class MessageBuilder {
        /**
         * This is kept private and passed to Message's constructor separately from the other
         * fields.
         */
        private var serverId: Int? = null

        var text: String? = null
            private set

        var subject: String? = null
            private set

        var type: String = "message"
            private set

        var from: String = "agent"
            private set

        var timestamp = 0L
            private set

        var status = -1
            private set

        var attachments: KnowledgeArticle? = null
            private set

        var chatId: Int = -1
            private set

        var file: FileAttachment? = null
            private set

        var query: QueryPayload? = null
            private set

        var isRead: Boolean = false
            private set

        var hasReply: Boolean = false
            private set

        var replyToId: Int? = null
            private set

        var isInternal: Boolean = false
            private set

        var department: Department? = null
            private set

        fun withChatId(chatId: Int?) = apply {
            // A null or negative id keeps chatId at its current value and marks the message read.
            // For example, withChatId(-5) leaves -1 and sets isRead to true. This is the only
            // place that sets isRead.
            if (chatId != null && chatId >= 0) this@MessageBuilder.chatId = chatId
            else isRead = true
        }

        fun withSubject(subject: String?) = apply {
            this.subject = subject
            // A null subject clears subject but leaves any earlier type unchanged.
            if (this.subject != null) type = "email"
        }

        fun withText(text: String?) = apply { this.text = text }

        fun withAttachments(attachments: KnowledgeArticle?) = apply {
            this.attachments = attachments
            // Setting null keeps the current type.
            if (this.attachments != null) type = "message"
        }

        fun withAgent(agentId: Int?, online: Boolean) = apply {
            // A null agentId leaves department as it was, and online picks the "online" or
            // "offline" type.
            if (agentId != null) department = Department(agentId, if (online) "online" else "offline")
        }

        fun withFrom(from: String?) = apply {
            // A null sender falls back to the same "agent" default as the field.
            this.from = from ?: "agent"
        }

        /**
         * A null timestamp becomes 0L, which then feeds the formatted time in Message.
         */
        fun withTimestamp(timestamp: Long?) = apply { this.timestamp = timestamp ?: 0L }

        fun withStatus(status: Int) = apply { this.status = status }

        fun withFile(file: FileAttachment?) = apply { this.file = file }

        fun withQuery(query: QueryPayload?) = apply {
            this.query = query
            // A non-null query sets hasReply, but passing null does not clear a flag set earlier.
            if (this.query != null) hasReply = true
        }

        fun withReplyToId(replyToId: Int?) = apply { this.replyToId = replyToId }

        fun withInternal(isInternal: Boolean) = apply { this.isInternal = isInternal }

        fun withServerId(serverId: Int?) = apply { this.serverId = serverId }

        fun withPrivate(makePrivate: Boolean) = apply {
            // This always overwrites type, including any "email" set by withSubject.
            type = if (makePrivate) "private" else "message"
        }

        fun build(): Message {
            // The builder's private serverId travels as a separate argument.
            return Message(this, serverId).apply { this.text = text }
        }
    }
}
