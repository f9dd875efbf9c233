/*
 * Turns file details from the server into chat attachment models. parseFile picks a display name,
 * a byte count and a type, then gives the attachment either a thumbnail from its metadata or a URL
 * built by getImageUrl. createAttachment builds the simpler file entry shown for a file the user
 * sent.
 */
package com.synevik.library

abstract class AttachmentFactory {
    fun parseFile(
        uri: String?,
        name: String?,
        fileName: String?,
        attachmentUrl: String?,
        mime: String?,
        size: Long?,
        meta: AttachmentMeta? = null,
    ): ChatMessage.Attachment? {

        // The name argument wins over fileName. When both are null the method returns null below.
        val attachmentName = name ?: fileName

        // A missing size becomes 0, so formatBytes always gets a number and origSize always has a
        // value.
        val attachmentSize = size ?: 0L

        // attachmentUrl only decides whether an attachment is built at all; it is not passed into
        // the attachment.
        if (attachmentName == null || attachmentUrl == null) {
            return null
        }
        val attachment = ChatMessage.Attachment(
            name = attachmentName,
            mime = mime,
            size = formatBytes(attachmentSize),
            origSize = attachmentSize,
            meta = meta,
            type = ChatMessage.Attachment.Type.resolve(
                attachmentName,
                mime
            )
        )

        // For an image with metadata, only the thumbnail is set. Without metadata the URL depends
        // on the source. An .svg uri uses getImageUrl with 4 and the name, or the raw uri when
        // name is null. Otherwise a fileName goes through getImageUrl with 2. As a last resort the
        // uri is handed to MessageTypeResolver.
        if (attachment.type == ChatMessage.Attachment.Type.IMAGE) {
            if (meta != null) {
                attachment.setThumbnail(meta)
            } else {
                attachment.setUrl(
                    if (uri != null && uri.endsWith(".svg")) {
                        if (name != null) getImageUrl(4, fileName, name)
                        else uri
                    } else if (fileName != null) {
                        getImageUrl(2, fileName)
                    } else {
                        MessageTypeResolver.Builder.resolveMessageType(uri)
                    }
                )
            }
        } else if (fileName != null) {
            // A non-image attachment gets a URL only when fileName is present; otherwise no URL is
            // set.
            attachment.setUrl(getImageUrl(2, fileName))
        }

        return attachment
    }

    /**
     * A sent file as the chat shows it: the caption, or the file's own name when there is none,
     * its size in words and its address on the CDN.
     */
    fun createAttachment(caption: String, filename: String, cdnName: String, type: String, extension: String?, size: Long) =
        ChatMessage.File(name = caption.ifBlank { filename }, size = formatBytes(size), url = getImageUrl(2, cdnName))
}
