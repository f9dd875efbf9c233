/*
 * Holds the colours of the conversation area as a snapshot of a Builder. Every value below is
 * copied from the builder when build runs, so later changes to that builder do not reach a theme
 * already built. The built theme is Serializable, and only its two main-colour properties can
 * change after build.
 */
package com.synevik.library.core.options.design

import com.synevik.library.R
import java.io.Serializable

/**
 * Colours of the conversation area: its background, the bubbles of both sides with their text,
 * links, code, quotes and files, and the small controls over the list. Each colour is a colour
 * resource id; ThemeColors resolves them.
 */
class HCChatAreaTheme private constructor(builder: Builder) : Serializable, HcThemeItem {
    val backgroundColor = builder.backgroundColor
    val additionalMessagesBackgroundColor = builder.additionalMessagesBackgroundColor
    val systemMessageColor = builder.systemMessageColor
    val timeTextColor = builder.timeTextColor
    val authorNameColor = builder.authorNameColor
    val progressViewsColor = builder.progressViewsColor
    val fabDownBackgroundColor = builder.fabDownBackgroundColor
    val attachmentIconsColor = builder.attachmentIconsColor
    val incomingBubbleColor = builder.incomingBubbleColor
    val incomingBubbleTextColor = builder.incomingBubbleTextColor
    val incomingBubbleLinkColor = builder.incomingBubbleLinkColor
    val incomingMarkdownCodeTextColor = builder.incomingMarkdownCodeTextColor
    val incomingMarkdownCodeBackgroundColor = builder.incomingMarkdownCodeBackgroundColor
    val incomingBlockQuoteColor = builder.incomingBlockQuoteColor
    val incomingFileTextColor = builder.incomingFileTextColor
    val incomingFileBackgroundColor = builder.incomingFileBackgroundColor
    val incomingFileIconColor = builder.incomingFileIconColor
    val outcomingBubbleColor = builder.outcomingBubbleColor
    val outcomingBubbleTextColor = builder.outcomingBubbleTextColor
    val outcomingBubbleLinkColor = builder.outcomingBubbleLinkColor
    val outcomingMarkdownCodeTextColor = builder.outcomingMarkdownCodeTextColor
    val outcomingMarkdownCodeBackgroundColor = builder.outcomingMarkdownCodeBackgroundColor
    val outcomingBlockQuoteColor = builder.outcomingBlockQuoteColor
    val outcomingFileTextColor = builder.outcomingFileTextColor
    val outcomingFileBackgroundColor = builder.outcomingFileBackgroundColor
    val outcomingFileIconColor = builder.outcomingFileIconColor
    /**
     * Nullable because the builder field is; it is non-null unless the caller clears it on the
     * builder.
     */
    val avatarTheme: HCAvatarTheme? = builder.avatarTheme
    val branding: Branding = builder.branding

    /**
     * Comes from HcThemeItem rather than the builder, starts null, and can only be set on the
     * built theme.
     */
    override var customMainColor: Int? = null

    /**
     * Starts false, and this class does not tie it to customMainColor, so setting one leaves the
     * other as it was.
     */
    override var usesCustomMainColor = false

    /** The look of the "powered by" line under the conversation. */
    enum class Branding { LIGHT, DARK }

    /**
     * Every field is a public var holding a default, so a caller changes only what it needs before
     * build. For example, setting incomingBubbleColor alone keeps the other twenty-five colour
     * defaults.
     */
    class Builder {
        var backgroundColor = R.color.hc_color_chat_background
        var additionalMessagesBackgroundColor = R.color.hc_color_white
        var systemMessageColor = R.color.hc_color_secondary_text
        var timeTextColor = R.color.hc_color_secondary_text
        var authorNameColor = R.color.hc_color_secondary_text
        var progressViewsColor = R.color.hc_color_group_chat_text_me_link
        var fabDownBackgroundColor = R.color.hc_color_main_elements
        var attachmentIconsColor = R.color.hc_color_secondary_text
        /**
         * Incoming defaults pair a white bubble with the chat text colour, and the incoming link
         * colour is the same resource as progressViewsColor.
         */
        var incomingBubbleColor = R.color.hc_color_white
        var incomingBubbleTextColor = R.color.hc_color_chats_text
        var incomingBubbleLinkColor = R.color.hc_color_group_chat_text_me_link
        var incomingMarkdownCodeTextColor = R.color.hc_color_chats_text
        var incomingMarkdownCodeBackgroundColor = R.color.hc_color_code_background
        var incomingBlockQuoteColor = R.color.hc_color_secondary_text
        var incomingFileTextColor = R.color.hc_color_chats_text
        var incomingFileBackgroundColor = R.color.hc_color_code_background
        var incomingFileIconColor = R.color.hc_color_group_chat_text_me_link
        /**
         * The outgoing bubble's default is the same colour resource as incoming links. Its text,
         * links, code text, quote, file text and file icon all default to white on top of it.
         */
        var outcomingBubbleColor = R.color.hc_color_group_chat_text_me_link
        var outcomingBubbleTextColor = R.color.hc_color_white
        var outcomingBubbleLinkColor = R.color.hc_color_white
        var outcomingMarkdownCodeTextColor = R.color.hc_color_white
        /**
         * Code and file backgrounds on outgoing bubbles share the hc_main_dark resource.
         */
        var outcomingMarkdownCodeBackgroundColor = R.color.hc_main_dark
        var outcomingBlockQuoteColor = R.color.hc_color_white
        var outcomingFileTextColor = R.color.hc_color_white
        var outcomingFileBackgroundColor = R.color.hc_main_dark
        var outcomingFileIconColor = R.color.hc_color_white
        /**
         * A new default HCAvatarTheme is made for each Builder, so themes from separate builders
         * never share one, while two builds from the same builder do.
         */
        var avatarTheme: HCAvatarTheme? = HCAvatarTheme.Builder().build()
        var branding = Branding.LIGHT

        fun build() = HCChatAreaTheme(this)
    }
}
