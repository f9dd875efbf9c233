/*
 * Builds an updated ChatMessage from an edit query, converting its rich content with the
 * replacement map and then appending the attachment contents after it.
 */
package com.synevik.library

internal class TextReplacementProcessor(private val textReplacementData: Map<String, String>) : BaseMessageConverter() {

    suspend fun replace(messageEdit: MessageQuery): ChatMessage {
        return replaceWithRequest(
            converter = RichTextConverter("", textReplacementData),
            messageEdit = messageEdit
        )
    }

    private suspend fun replaceWithRequest(
        converter: RichTextConverter,
        messageEdit: MessageQuery
    ): ChatMessage {
        return ChatMessage().apply {
            id = messageEdit.id
            // The query id is used as both the local id and the server id.
            serverId = messageEdit.id
            chatId = messageEdit.chat
            text = messageEdit.text
            isRead = messageEdit.read
            isEdited = messageEdit.edited
            isUpdated = true
            messageEdit.content?.let {
                contents.addAll(converter.convertAll(it))
            }
            // Text must already be set above, because the attachments builder is created from it.
            // Attachments for which the builder returns null are dropped, and a null list adds no
            // contents.
            val fileConverter = AttachmentsBuilder(text)
            attachments = messageEdit.attachments?.mapNotNull {
                fileConverter.convertAttachment(it)
            }
            attachments?.let {
                contents.addAll(buildAttachmentContents(it))
            }
        }
    }

}
