/*
 * Renders one message text from markdown with a Markwon instance themed from the style. build
 * parses only while nothing is cached, so later build and toCharSequence calls reuse the first
 * result; parseMarkdown renders afresh on every call and replaces the cache.
 */
package com.synevik.library

import android.content.Context
import android.text.Spanned
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme

/**
 * A message text rendered from markdown, with links and code in the colours of [style].
 */
class ThemedText(context: Context, private val style: ViewStyle, private val text: String) {

    val renderer: Markwon = Markwon.builder(context)
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureTheme(builder: MarkwonTheme.Builder) {
                builder.linkColor(style.accentColor)
                    .codeTextColor(style.textColor)
                    .codeBackgroundColor(style.surfaceColor)
            }
        })
        .build()

    var parsedText: Spanned? = null
        private set

    fun parseMarkdown(): Spanned = renderer.toMarkdown(text).also { parsedText = it }

    /** True when the text is only emoji, which the chat shows larger. */
    fun isOnlyEmoji(): Boolean {
        // Working on code points keeps emoji beyond the basic plane as one value each instead of
        // two chars.
        val codePoints = text.filterNot { it.isWhitespace() }.codePoints().toArray()
        // Empty or blank text fails. A thumbs-up followed by a skin-tone modifier passes, but the
        // same emoji after a letter fails.
        return codePoints.isNotEmpty() && codePoints.all { code ->
            Character.getType(code) == Character.OTHER_SYMBOL.toInt() || code == 0x200D || code in 0xFE00..0xFE0F ||
                code in 0x1F3FB..0x1F3FF
        }
    }

    fun build(): CharSequence? = parsedText ?: parseMarkdown()

    fun toCharSequence(trim: Boolean): CharSequence? = build()?.let { if (trim) it.trim() else it }
}
