/*
 * Builds a file chat message from an uploaded attachment's metadata, using the text given at
 * construction as its caption.
 */
package com.synevik.library

internal class TextMessageSender(
    private val text: String
) : AttachmentFactory() {

    suspend fun send(attachment: FileAttachment): ChatMessage.File =
        super.createAttachment(
            caption = text,
            filename = attachment.originalFilename,
            cdnName = attachment.cdnName,
            type = attachment.resourceType,
            extension = attachment.extension,
            size = attachment.size
        )

}
