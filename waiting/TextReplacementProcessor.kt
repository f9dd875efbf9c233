package com.synevik.library

class TextReplacementProcessor(private val textReplacementData: Map<String, String>) : TextProcessorBase() {

    suspend fun replace(messageEdit: MessageEdit): ChatMessage {
        return replaceWithRequest(
            converter = RichTextConverter("", textReplacementData),
            messageEdit = messageEdit
        )
    }

    private suspend fun replaceWithRequest(
        converter: RichTextConverter,
        messageEdit: MessageEdit
    ): ChatMessage {
        return ChatMessage().apply {
            messageId = messageEdit.messageId
            isRead = messageEdit.isRead
            isEdited = messageEdit.isEdited
            // Marks the result as an update to an existing message, so it always carries this flag
            // whatever the edit says.
            isUpdated = true
            messageEdit.content?.let {
                // Edited text comes before any attachment entries in content; a null edit content
                // adds no text entries.
                content.addAll(converter.convertAll(it))
            }
            val fileConverter = AttachmentConverter(files)
            // Files the converter cannot map are dropped; a null file list leaves attachments
            // null, not empty.
            attachments = messageEdit.files?.mapNotNull {
                fileConverter.convert(it)
            }
            attachments?.let {
                content.addAll(convertFiles(it))
            }
        }
    }

}
