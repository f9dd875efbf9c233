/*
 * Parses message content by role through MessageTypeResolver, and null content yields null.
 */
package com.synevik.library

internal fun parseMessages(content: String?, role: String): List<MessageContent>? {
    return content?.let { MessageTypeResolver.parse(it, role) }
}
