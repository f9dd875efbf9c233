package com.synevik.library

/**
 * What the message mappers share: the bot request a message carries, its text parts, the parts
 * of its attachments and its time.
 */
internal abstract class BaseMessageConverter {

    protected fun buildRole(parameters: ChatBotParameters?, fieldType: String?, type: String?): ChatMessage.BotParameters? {
        // Option-selection replies get no bot parameters, so they ask for no input.
        if (parameters == null || type == "optionSelectionReply") return null
        return ChatMessage.BotParameters(
            type = ChatMessage.BotParameters.ParameterType.fromValue(fieldType),
            options = parameters.options?.map { ChatMessage.BotOption(value = it.value, text = it.value, id = it.id) },
            hint = parameters.placeholder,
            pattern = parameters.pattern,
            // The input checks read the whole path, such as "customer.email".
            key = parameters.path?.joinToString("."),
            path = parameters.path,
            workflowId = parameters.workflow
        )
    }

    protected fun buildBodyDataList(
        chatMessage: ChatMessage,
        escapedText: String,
        senderType: String,
        textReplacementData: Map<String, String>,
        formTemplate: ChatMessage.BotParameters?
    ): List<MessageContent> {
        if (escapedText.isBlank()) return emptyList()
        // The form type picks the formatter only for outgoing messages. Incoming text always uses
        // DefaultFormatter.
        val formatter = when (formTemplate?.type.takeIf { chatMessage.isOutgoing }) {
            ChatMessage.BotParameters.ParameterType.DATE -> DateFormatter(senderType)
            ChatMessage.BotParameters.ParameterType.BOOLEAN -> VariableFormatter(senderType, textReplacementData)
            else -> DefaultFormatter(senderType)
        }
        return formatter.parse(escapedText)
    }

    protected fun buildAttachmentContents(attachments: List<ChatMessage.Attachment>): List<MessageContent> =
        attachments.map { MessageContent.FileContent(ChatMessage.File(it.name, it.size, it.url ?: it.thumbnail?.uri?.toString(), it.meta)) }

    /** The row the list shows: tech messages as system rows, the others by what they hold and who sent them. */
    protected fun rowType(chatMessage: ChatMessage, isTech: Boolean, isKnowledgeBase: Boolean, from: String): ItemType = when {
        isTech -> ItemType.SYSTEM
        isKnowledgeBase -> ItemType.knowledgeBaseForRole(from)
        !chatMessage.attachments.isNullOrEmpty() -> ItemType.fileForRole(from)
        chatMessage.contents.any { it is MessageContent.VideoContent } -> ItemType.videoForRole(from)
        else -> ItemType.textForRole(from)
    }

    /** The time a message row shows, such as "9:05 AM". */
    protected fun formatTime(timestamp: Long): String = timestamp.formatTime()
}

/** Builds a message's attachments from the files the server lists. */
internal class AttachmentsBuilder(private val text: String?) : AttachmentFactory() {
    fun convertAttachment(file: FileAttachment): ChatMessage.Attachment? = parseFile(
        uri = text,
        name = file.originalFilename.ifEmpty { null },
        fileName = file.cdnName.ifEmpty { null },
        attachmentUrl = file.cdnName,
        mime = file.extension?.mimeTypeOf(),
        size = file.size
    )

    fun convertAttachment(file: Message.FileAttachment): ChatMessage.Attachment? = parseFile(
        uri = file.thumbnail?.uri?.toString(),
        name = file.originalFilename,
        fileName = file.cdnName,
        attachmentUrl = file.cdnName ?: file.thumbnail?.uri?.toString(),
        mime = file.extension?.mimeTypeOf(),
        size = file.size,
        meta = file.thumbnail
    )
}
