/*
 * Parses raw text into MessageContent items for the given role and keeps the last parsed text as
 * its label.
 */
package com.synevik.library

open class DefaultFormatter(
    private val role: String
) : LabelProvider {

    open var text: String = ""

    override fun getLabel(): String {
        return text
    }

    open fun parse(text: String): List<MessageContent> {
        this.text = text
        val messages: List<MessageContent>? = parseMessages(text, role)
        // A null parse result becomes an empty list.
        return messages ?: emptyList()
    }

}
