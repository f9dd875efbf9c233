package com.synevik.library

import com.gapps.library.utils.isVideoUrl

/**
 * Маппер сообщений из [Message] в [ChatMessage]
 *
 * @property textReplacementData - данные для замены текста
 */
internal class MessageMapper(
        private val textReplacementData: Map<String, String>
) : BaseMessageConverter() {

    suspend fun map(message: Message) = mapMessage(message)

    /**
     * Later steps overwrite earlier ones. Contents are parsed from the text, attachments are
     * appended, and an article type replaces everything that came before.
     */
    private suspend fun mapMessage(message: Message): ChatMessage {
        val chatMessage = ChatMessage()

        //Client ID
        chatMessage.clientId = message.clientId

        //Server ID
        chatMessage.serverId = message.serverId ?: -1

        chatMessage.isInternal = message.isInternal

        //Статус отправки
        chatMessage.status = message.status

        //Тема сообщения
        chatMessage.subject = message.subject

        //Получаем данные об отправителе
        chatMessage.authorType = ChatMessage.MessageAuthor.fromType(message.from)
        //Тип сообщения
        chatMessage.isPrivate = message.type == "private"

        //Проверка на ответ другому сообщению
        chatMessage.hasReply = message.query != null

        //Получаем ID сообщения, на который отвечаем
        chatMessage.replyToId = message.replyToId

        //Получить текст сообщения
        chatMessage.text = message.markdownText ?: message.text ?: message.htmlText ?: message.emailText ?: ""

        val chat = chatMessage.text
        //Парсим сообщение
        val parts = buildBodyDataList(chatMessage, chat ?: "",
                message.from, textReplacementData, null)

        chatMessage.contents.addAll(parts)

        //Получаем тип сообщения
        chatMessage.type = MessageTypeResolver
                .Builder(message.text?.trimIndent())
                .role(message.from)
                .isForm(chatMessage.contents.size > 1)
                .inline(message.attachments != null)
                .build()

        //Если было вложение, то добавляем его для сообщения
        val fileMapper = AttachmentsBuilder(chatMessage.text)
        // A null file leaves attachments null, so the next block adds nothing. A file the mapper
        // rejects gives an empty list.
        chatMessage.attachments = message.file?.let {
            listOf(it).mapNotNull { file ->
                fileMapper.convertAttachment(file)
            }
        }

        //Парсим и добавляем структурированные данные, если это вложения
        chatMessage.attachments?.let {
            chatMessage.contents.addAll(buildAttachmentContents(it))
        }

        //Данные об отправителе
        chatMessage.authorType = ChatMessage.MessageAuthor.fromType(message.from)
        chatMessage.isVideo = isVideoUrl(message.text)

        //Получаем время сообщения
        chatMessage.timestamp = message.timestamp
        chatMessage.chatId = message.chatId
        chatMessage.time = formatTime(chatMessage.timestamp)

        chatMessage.isRead = false
        chatMessage.isEdited = false
        chatMessage.isEmail = message.isEmail

        val art = message.attachments

        // For an article type, the parsed contents are cleared and replaced by a single Article
        // built from message.attachments. A missing id becomes 0.
        if (message.type == "knowledgeBase") {
            chatMessage.contents.clear()

            val article = ChatMessage.Article(art?.id ?: 0, art?.title, art?.url)
            chatMessage.contents.add(MessageContent.ArticleContent(article))
        }
        chatMessage.senderType = rowType(chatMessage, message.from == "tech", message.type == "knowledgeBase", message.from)

        return chatMessage
    }

}
