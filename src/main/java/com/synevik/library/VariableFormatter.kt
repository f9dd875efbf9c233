/*
 * Replaces a message's text wholesale when the first part parsed by DefaultFormatter is text
 * matching a key in textReplacementData exactly. For example, with the map {"hi" to "Hello"},
 * parsing "hi" yields one TextContent "Hello" and text becomes "Hello". Otherwise the normal parse
 * result and the original text are kept.
 */
package com.synevik.library

internal class VariableFormatter(
    from: String,
    private val textReplacementData: Map<String, String>
) : DefaultFormatter(from) {

    override fun parse(text: String): List<MessageContent> {
        val parsed = super.parse(text)
        val textContent = parsed.first() as? MessageContent.TextContent
        val replacement = textContent?.text?.let { textReplacementData[it] }
        this.text = replacement ?: text
        return if (replacement != null) {
            listOf(MessageContent.TextContent(replacement))
        } else {
            parsed
        }
    }

}
