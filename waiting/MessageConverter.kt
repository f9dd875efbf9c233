package com.synevik.library

import com.gapps.library.utils.isVideoUrl

internal class MessageConverter(
    val textReplacementData: Map<String, String>
) : BaseMessageConverter() {
    private suspend fun buildMessage(messageQueue: MessageQuery) = ChatMessage().also { chatMessage ->
        chatMessage.text = messageQueue.text ?: messageQueue.botParameters?.option ?: ""
        chatMessage.ownerId = messageQueue.sender.id
        chatMessage.id = messageQueue.id
        // Only messages not from an agent are marked unread.
        chatMessage.isUnread = !messageQueue.isFromAgent
        // A reply to an option selection counts as a bot message even without a bot flag.
        chatMessage.isBot = messageQueue.botFlag != null || messageQueue.eventName == "optionSelectionReply"
        chatMessage.flagA = messageQueue.flagA
        chatMessage.flagB = messageQueue.flagB
        chatMessage.role = buildRole(messageQueue.botParameters, messageQueue.fieldType, messageQueue.eventName)
        // Tech messages override the sender type for body building and type resolution; authorType
        // below still uses the raw senderType.
        val senderType = if (messageQueue.isTech) {
            "tech"
        } else {
            messageQueue.senderType
        }
        // First non-null of four sources wins; an empty string when all are null.
        chatMessage.title = messageQueue.resolvedRole
            ?: messageQueue.title
            ?: messageQueue.roleFallback2
            ?: messageQueue.roleFallback3
            ?: ""

        // Without items the body text is parsed; with items the rich-text converter builds
        // contents instead.
        if (messageQueue.items == null) {
            val bodyDataList = buildBodyDataList(
                chatMessage,
                escapedText = chatMessage.body.orEmpty(),
                senderType = senderType,
                textReplacementData = textReplacementData,
                formTemplate = chatMessage.headerId
            )
            chatMessage.contents.addAll(bodyDataList)
        } else {
            val messageParser = RichTextConverter(messageQueue.senderType, textReplacementData, chatMessage.headerId)
            val contents = messageParser.convertAll(messageQueue.items)
            chatMessage.contents.addAll(contents)
        }

        // More than one content entry marks the message as a form; the inline flag only applies on
        // the body path.
        chatMessage.type = if (messageQueue.items == null) {
            MessageTypeResolver.Builder(chatMessage.body?.trimIndent())
                .role(senderType)
                .isForm(chatMessage.contents.size > 1)
                .inline(messageQueue.isInline)
                .build()
        } else {
            MessageTypeResolver.Builder(messageQueue.title?.trimIndent())
                .role(senderType)
                .isForm(chatMessage.contents.size > 1)
                .build()
        }

        val attachmentsBuilder = AttachmentsBuilder(chatMessage.body)
        chatMessage.attached = messageQueue.attachments
            ?.mapNotNull { attachmentsBuilder.convertAttachment(it) }

        // Attachments replace the body-derived contents, but are appended after rich-text items.
        chatMessage.attached?.let {
            if (messageQueue.items == null) {
                chatMessage.contents.clear()
            }
            chatMessage.contents.addAll(buildAttachmentContents(it))
        }
        chatMessage.authorType = ChatMessage.MessageAuthor.fromType(messageQueue.senderType)
        chatMessage.author = messageQueue.config?.let { config -> ConfigItemMapper().toConfig(config) }
        chatMessage.isVideo = isVideoUrl(messageQueue.title)
        chatMessage.time = formatTime(chatMessage.createdAt)
        chatMessage.timeZone = messageQueue.timeZone
        chatMessage.locale = messageQueue.locale
        chatMessage.number = messageQueue.number
        chatMessage.flags = buildFlags(
            messageQueue.extra?.value ?: -1,
            chatMessage.isAgent && !chatMessage.authorType.isSystem,
            messageQueue.isFirstForTopic,
            messageQueue.isLastForTopic,
            messageQueue.isRead,
            messageQueue.isFirstForTime,
            messageQueue.isLastForTime,
            messageQueue.number,
            messageQueue.isLastForSender
        )

        // Article messages discard all other contents and show only the article, with id 0 when it
        // is absent.
        if (chatMessage.authorType.isArticle) {
            chatMessage.contents.clear()
            chatMessage.contents.add(
                MessageContent.ArticleContent(
                    ChatMessage.Article(
                        messageQueue.article?.id ?: 0,
                        messageQueue.article?.title,
                        messageQueue.article?.url
                    )
                )
            )
        }
    }

    suspend fun convert(messageQueue: MessageQuery) = buildMessage(messageQueue)
}
