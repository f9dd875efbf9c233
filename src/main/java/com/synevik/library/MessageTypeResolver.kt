package com.synevik.library

import java.util.regex.Pattern

/**
 * Reads a message's text: its type (the event name of a tech message, else form, inline or
 * text) and its parts (markdown images, embedded videos, links and plain text).
 */
internal object MessageTypeResolver {

    private val IMAGE = Pattern.compile("!\\[[^\\]]*\\]\\([^)]*\\)")
    /**
     * Matches raw and HTML-escaped iframe tags. The lazy .+? stops at the first closing tag and
     * does not cross a line break.
     */
    private val IFRAME = Pattern.compile("(?:<|&lt;)iframe.+?(?:<|&lt;)/iframe(?:>|&gt;)")
    /**
     * The lookbehind skips a URL right after "(" or "[", so the targets of markdown images and
     * links are not matched again as links.
     */
    private val LINK = Pattern.compile("(?<![(\\[])https?://[^\\s)\\]]+")

    fun parse(text: String, role: String): List<MessageContent> = EmbedCollector()
        .addRule(IMAGE, ItemType.imageForRole(role))
        .addRule(IFRAME, ItemType.videoForRole(role))
        .addRule(LINK, ItemType.videoForRole(role))
        .setDefaultType(ItemType.textForRole(role))
        .parse(text)

    class Builder(private val text: String?) {
        private var role: String? = null
        private var form = false
        private var inline = false

        fun role(role: String?) = apply { this.role = role }

        fun isForm(form: Boolean) = apply { this.form = form }

        fun inline(inline: Boolean) = apply { this.inline = inline }

        fun build(): String? = when {
            // A tech message's type is its own text, and tech wins over the form and inline flags.
            role == "tech" -> text
            form -> "form"
            inline -> "inline"
            else -> "text"
        }

        companion object {
            /** A local file or content uri stays as it is; a bare host gets https. */
            fun resolveMessageType(uri: String?): String? = when {
                uri == null || uri.contains("://") -> uri
                uri.startsWith("/") -> "file://$uri"
                else -> "https://$uri"
            }
        }
    }
}
