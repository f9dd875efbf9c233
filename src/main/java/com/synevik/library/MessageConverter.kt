/*
 * Converts a server MessageQuery into a ChatMessage. It first copies the id and status fields,
 * then takes the display title and bot form parameters. It builds the contents either from the
 * title or from the rich content list, then resolves a type and adds attachments. Later steps
 * clear and rebuild contents, so their order decides the result. A knowledge-base message ends
 * with a single article entry, and rowType runs last on the finished message.
 */
package com.synevik.library

import com.gapps.library.utils.isVideoUrl

internal class MessageConverter(
    val textReplacementData: Map<String, String>
) : BaseMessageConverter() {
    private suspend fun buildMessage(messageQueue: MessageQuery) = ChatMessage().also { chatMessage ->
        chatMessage.text = messageQueue.text ?: messageQueue.parameters?.option ?: ""
        chatMessage.ownerId = messageQueue.agent
        chatMessage.id = messageQueue.id
        chatMessage.clientId = messageQueue.cid
        chatMessage.broadcast = messageQueue.broadcast
        // A message counts as unread only when it is not from an agent.
        chatMessage.isUnread = !messageQueue.isFromAgent()
        // Any bot parameters, or an optionSelectionReply type, marks the message as a bot message.
        chatMessage.isBot = messageQueue.parameters != null || messageQueue.type == "optionSelectionReply"
        chatMessage.isEdited = messageQueue.edited
        chatMessage.isRead = messageQueue.read
        chatMessage.chatId = messageQueue.chat
        chatMessage.timestamp = messageQueue.createdAt.value
        chatMessage.botParameters = buildRole(messageQueue.parameters, messageQueue.parameters?.fieldType, messageQueue.type)
        // The step is set to the message id only when buildRole returned parameters.
        chatMessage.botParameters?.step = messageQueue.id.toString()
        // The "tech" role replaces the from value for body building, type resolution and rowType.
        val senderType = if (messageQueue.isTech()) {
            "tech"
        } else {
            messageQueue.from
        }
        // Title priority is markdown, then plain text, then HTML, then email text.
        chatMessage.title = messageQueue.markdownText
            ?: messageQueue.text
            ?: messageQueue.htmlText
            ?: messageQueue.emailText
            ?: ""

        // Without rich content, the body is parsed from the title. With it, RichTextConverter
        // converts each content entry.
        if (messageQueue.content == null) {
            val bodyDataList = buildBodyDataList(
                chatMessage,
                escapedText = chatMessage.title.orEmpty(),
                senderType = senderType,
                textReplacementData = textReplacementData,
                formTemplate = chatMessage.botParameters
            )
            chatMessage.contents.addAll(bodyDataList)
        } else {
            val messageParser = RichTextConverter(messageQueue.from, textReplacementData, chatMessage.botParameters)
            val contents = messageParser.convertAll(messageQueue.content)
            chatMessage.contents.addAll(contents)
        }

        // isForm is true when more than one content entry exists before attachments are added.
        // Only the title path considers inline attachments.
        chatMessage.type = if (messageQueue.content == null) {
            MessageTypeResolver.Builder(chatMessage.title?.trimIndent())
                .role(senderType)
                .isForm(chatMessage.contents.size > 1)
                .inline(messageQueue.attachments != null)
                .build()
        } else {
            MessageTypeResolver.Builder(messageQueue.text?.trimIndent())
                .role(senderType)
                .isForm(chatMessage.contents.size > 1)
                .build()
        }

        val attachmentsBuilder = AttachmentsBuilder(chatMessage.title)
        chatMessage.attachments = messageQueue.attachments
            ?.mapNotNull { attachmentsBuilder.convertAttachment(it) }

        // An empty attachments list after mapNotNull is still non-null. In the title path it
        // clears contents, so attachments replace the title body there. With rich content,
        // attachments are added after it.
        chatMessage.attachments?.let {
            if (messageQueue.content == null) {
                chatMessage.contents.clear()
            }
            chatMessage.contents.addAll(buildAttachmentContents(it))
        }
        chatMessage.authorType = ChatMessage.MessageAuthor.fromType(messageQueue.from)
        chatMessage.author = messageQueue.info?.let { config -> ConfigItemMapper().toConfig(config) }
        chatMessage.isVideo = isVideoUrl(messageQueue.text)
        chatMessage.time = formatTime(chatMessage.timestamp)

        // Drops every earlier content, attachments included, and keeps one article. A missing id
        // becomes 0.
        if (messageQueue.isKnowledgeBase()) {
            chatMessage.contents.clear()
            chatMessage.contents.add(
                MessageContent.ArticleContent(
                    ChatMessage.Article(
                        messageQueue.knowledgeBase?.id ?: 0,
                        messageQueue.knowledgeBase?.title,
                        messageQueue.knowledgeBase?.preview
                    )
                )
            )
        }

        // Runs last because it reads the finished message.
        chatMessage.senderType = rowType(chatMessage, senderType == "tech", messageQueue.isKnowledgeBase(), messageQueue.from)
    }

    suspend fun convert(messageQueue: MessageQuery) = buildMessage(messageQueue)
}
