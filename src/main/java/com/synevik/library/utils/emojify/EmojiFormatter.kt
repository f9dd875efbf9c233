package com.synevik.library.utils.emojify

import java.util.Locale
import java.util.regex.Pattern

abstract class EmojiFormatter {
    companion object {
        /**
         * Matches shortcodes such as ":smile:" or ":+1-x:"; group 1 holds the name without colons,
         * made of word characters and hyphens.
         */
        private const val EMOJI_PATTERN = ":([\\w-]+):"
    }

    private val emojiPattern: Pattern = Pattern.compile(EMOJI_PATTERN)

    fun getEmojiPattern(): Pattern {
        return emojiPattern
    }

    /**
     * Converts non-ASCII code points to HTML entities: hex, surrogate pair decimals or plain decimal.
     */
    fun toHtml(emoji: String, leaveNonAscii: Boolean, addSurrogates: Boolean): String {
        val dest = StringBuilder()
        var i = 0
        while (i < emoji.length) {
            val codePoint = emoji.codePointAt(i)
            i += Character.charCount(codePoint)
            // Code points up to 128 are copied as they are.
            if (codePoint <= 128) {
                dest.appendCodePoint(codePoint)
            } else if (codePoint >= 0x9F && !(codePoint >= 0xD800 && codePoint <= 0xDFFF)) {
                if (leaveNonAscii) {
                    // The hex form takes priority over addSurrogates; for example 0x1F600 becomes
                    // "&#x1f600;".
                    dest.append("&#x").append(Integer.toString(codePoint, 16)).append(";")
                } else if (addSurrogates) {
                    // For 0x1F600 this gives high 55357 (0xD83D) and low 56832 (0xDE00), written
                    // as "&#55357;&#56832;".
                    val high = Math.floor(((codePoint - 0x10000) / 0x0400).toDouble()) + 0xD800
                    val low = (codePoint - 0x10000) % 0x0400 + 0xDC00
                    dest.append("&#")
                        .append(String.format(Locale.ENGLISH, "%.0f", high))
                        .append(";&#")
                        .append(String.format(Locale.ENGLISH, "%.0f", low.toDouble()))
                        .append(";")
                } else {
                    dest.append("&#").append(codePoint).append(";")
                }
            }
        }
        return dest.toString()
    }
}
