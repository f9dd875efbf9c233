/*
 * Holds the colours and icons of the message input and the message menu. They are copied from a
 * Builder at build time, so later builder changes do not reach a built theme; only the two
 * main-colour properties can change afterwards.
 */
package com.synevik.library.core.options.design

import com.synevik.library.R
import java.io.Serializable

/**
 * Colours and icons of the message input under the conversation and of the message menu.
 * Colours are colour resource ids, icons drawable resource ids.
 */
class HCMessageAreaTheme private constructor(builder: Builder) : Serializable, HcThemeItem {
    val backgroundColor = builder.backgroundColor
    val inputFieldTextColor = builder.inputFieldTextColor
    val inputFieldTextHintColor = builder.inputFieldTextHintColor
    val outlineColor = builder.outlineColor
    val buttonTextColor = builder.buttonTextColor
    val buttonType = builder.buttonType
    /**
     * A drawable resource id like attachmentsIcon, not a colour id, although it sits among the
     * colours.
     */
    val buttonSendBackgroundSelector = builder.buttonSendBackgroundSelector
    val attachmentsIcon = builder.attachmentsIcon
    val messageMenuBackgroundColor = builder.messageMenuBackgroundColor
    val messageMenuTextColor = builder.messageMenuTextColor
    val messageMenuSummaryTextColor = builder.messageMenuSummaryTextColor
    val messageMenuIconColor = builder.messageMenuIconColor

    /**
     * Comes from HcThemeItem rather than the builder and starts unset, as usesCustomMainColor
     * starts false.
     */
    override var customMainColor: Int? = null

    override var usesCustomMainColor = false

    /** The send control: an icon, or a button with the word. */
    enum class ButtonType { ICON, TEXT }

    /**
     * Each field is a public var with a default, so a caller sets only the ones it changes; left
     * alone, the send control is ButtonType.ICON.
     */
    class Builder {
        var backgroundColor = R.color.hc_color_white
        var inputFieldTextColor = R.color.hc_color_chats_text
        var inputFieldTextHintColor = R.color.hc_color_secondary_text
        var outlineColor = R.color.hc_color_code_background
        var buttonTextColor = R.color.hc_color_group_chat_text_me_link
        var buttonType = ButtonType.ICON
        var buttonSendBackgroundSelector = R.drawable.bg_hc_selector_btn_send
        var attachmentsIcon = R.drawable.ic_hc_attachment
        var messageMenuBackgroundColor = R.color.hc_color_white
        var messageMenuTextColor = R.color.hc_color_chats_text
        var messageMenuSummaryTextColor = R.color.hc_color_secondary_text
        var messageMenuIconColor = R.color.hc_color_secondary_text

        fun build() = HCMessageAreaTheme(this)
    }
}
