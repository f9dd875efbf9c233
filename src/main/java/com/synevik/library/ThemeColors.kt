/*
 * Resolves the colors of an HCTheme through the Context and caches them under dotted string keys
 * that callers look up later. applyTheme must run before reads; until then, and for any key it
 * skipped, getColor gives null and getColorOrZero gives 0. The map is never cleared, so reapplying
 * a theme overwrites only the keys it fills and older entries stay.
 */
package com.synevik.library

import android.content.Context
import android.content.res.Resources
import com.synevik.library.core.options.design.HCTheme

class ThemeColors(private val context: Context) {

    /**
     * Keys are literal strings; a reader must spell a key exactly as applyTheme writes it.
     */
    private val colors: MutableMap<String, Int?> = mutableMapOf()

    fun applyTheme(theme: HCTheme) {
        // The main color is stored under three keys, and the two chatArea copies use
        // putColorValue, so a lookup failure there is not caught.
        putColor("mainColor", theme.mainColor)
        putColorValue("chatArea.mainColorPrimaryTextColor", theme.mainColor)
        putColorValue("chatArea.mainColorPrimaryIconColor", theme.mainColor)

        val chatArea = theme.chatArea
        putColor("chatArea.additionalMessagesBackgroundColor", chatArea.additionalMessagesBackgroundColor)
        putColor("chatArea.backgroundColor", chatArea.backgroundColor)
        putColor("chatArea.systemMessageColor", chatArea.systemMessageColor)
        putColor("chatArea.timeTextColor", chatArea.timeTextColor)
        putColor("chatArea.outcomingBubbleColor", chatArea.outcomingBubbleColor)
        putColor("chatArea.incomingBubbleColor", chatArea.incomingBubbleColor)
        putColor("chatArea.fabDownBackgroundColor", chatArea.fabDownBackgroundColor)
        putColor("chatArea.authorNameColor", chatArea.authorNameColor)
        putColor("chatArea.progressViewsColor", chatArea.progressViewsColor)
        putColor("chatArea.incomingBubbleLinkColor", chatArea.incomingBubbleLinkColor)
        putColor("chatArea.incomingBubbleTextColor", chatArea.incomingBubbleTextColor)
        putColor("chatArea.incomingMarkdownCodeTextColor", chatArea.incomingMarkdownCodeTextColor)
        putColor("chatArea.incomingMarkdownCodeBackgroundColor", chatArea.incomingMarkdownCodeBackgroundColor)
        putColor("chatArea.incomingBlockQuoteColor", chatArea.incomingBlockQuoteColor)
        putColor("chatArea.outcomingBubbleTextColor", chatArea.outcomingBubbleTextColor)
        putColor("chatArea.outcomingBubbleLinkColor", chatArea.outcomingBubbleLinkColor)

        putColor("chatArea.outcomingMarkdownCodeTextColor", chatArea.outcomingMarkdownCodeTextColor)
        putColor("chatArea.outcomingMarkdownCodeBackgroundColor", chatArea.outcomingMarkdownCodeBackgroundColor)
        putColor("chatArea.outcomingBlockQuoteColor", chatArea.outcomingBlockQuoteColor)

        putColor("chatArea.outcomingFileTextColor", chatArea.outcomingFileTextColor)
        putColor("chatArea.incomingFileTextColor", chatArea.incomingFileTextColor)

        putColor("chatArea.incomingFileBackgroundColor", chatArea.incomingFileBackgroundColor)
        putColor("chatArea.outcomingFileBackgroundColor", chatArea.outcomingFileBackgroundColor)
        putColor("chatArea.outcomingFileIconColor", chatArea.outcomingFileIconColor)
        putColor("chatArea.incomingFileIconColor", chatArea.incomingFileIconColor)
        putColor("chatArea.attachmentIconsColor", chatArea.attachmentIconsColor)

        // The toolbar falls back to the main color when the theme gives no toolbar background.
        theme.toolbarArea.backgroundColor?.let {
            putColor("toolbarArea.backgroundColor", it)
        } ?: run {
            putColor("toolbarArea.backgroundColor", theme.mainColor)
        }

        // Stored only when set, so without it the key stays absent or keeps a value from an
        // earlier theme.
        theme.preChatTheme.backgroundColor?.let { putColorValue("preChatTheme.backgroundColor", it) }

        val messageArea = theme.messageArea
        putColor("messageArea.inputFieldTextColor", messageArea.inputFieldTextColor)
        putColor("messageArea.inputFieldTextHintColor", messageArea.inputFieldTextHintColor)
        putColor("messageArea.messageMenuSummaryTextColor", messageArea.messageMenuSummaryTextColor)
        putColor("messageArea.messageMenuTextColor", messageArea.messageMenuTextColor)
        putColor("messageArea.outlineColor", messageArea.outlineColor)
        putColor("messageArea.messageMenuBackgroundColor", messageArea.messageMenuBackgroundColor)
        putColor("messageArea.messageMenuBackgroundColor", messageArea.messageMenuBackgroundColor)
        putColor("messageArea.backgroundColor", messageArea.backgroundColor)
        putColor("messageArea.buttonTextColor", messageArea.buttonTextColor)

        val systemAlerts = theme.systemAlerts
        putColor("systemAlerts.toastsBackgroundColor", systemAlerts.toastsBackgroundColor)
        // Optional like the pre-chat background: written only when present, and then with no
        // NotFoundException handling.
        systemAlerts.toastsTextColor?.let { putColorValue("systemAlerts.toastsTextColor", it) }
    }

    fun getColor(key: String) : Int? {
        return colors[key]
    }

    /**
     * Skips null colors, leaving any earlier value for the key; a Resources.NotFoundException from
     * the lookup is logged and the key is left unchanged, so applyTheme goes on with the other
     * keys.
     */
    private fun putColor(key: String, color: Int?) {
        if (color == null) return
        try {
            colors[key] = context.getColorCompat(color)
        } catch (e: Resources.NotFoundException) {
            Logger.d("ColorDelegate", "Can't get key $key")
        }
    }

    /**
     * Takes a non-null color and lets any lookup exception propagate out of applyTheme, stopping
     * the keys after it.
     */
    private fun putColorValue(key: String, color: Int) {
        colors[key] = context.getColorCompat(color)
    }

    /**
     * Zero stands for a missing key, e.g. after a first theme whose toasts background was null
     * this gives 0 for that key.
     */
    fun getColorOrZero(key: String) : Int {
        return getColor(key)?:0
    }

    companion object

}
