/*
 * Describes the pre-chat screen's colors and drawables as resource ids. A theme is created either
 * with the public data-class constructor or through Builder, whose private-set fields start at
 * library defaults. build() hands the builder to the private constructor, which passes the fields
 * positionally, so their order must match the primary constructor's parameter order.
 * buttonBackgroundSelector lands in buttonContinueBackgroundSelector.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

data class HCPreChatTheme(
    val backgroundColor: Int?,
    val buttonContinueBackgroundSelector: Int,
    val inputFieldTextColor: Int,
    val inputFieldBackgroundDrawableRes: Int,
    val inputFieldTextHintColor: Int,
    val messageBackgroundColor: Int,
    val messageTextColor: Int,
    val gdprLinkTextColor: Int?
) : HcThemeItem {

    /**
     * Declared in the body, so the generated equals, hashCode, toString and copy ignore this and
     * usesCustomMainColor. Two themes that differ only here compare equal, and copy() resets both
     * to null and false.
     */
    override var customMainColor: Int? = null

    override var usesCustomMainColor = false

    private constructor(builder: Builder) : this(
        builder.backgroundColor,
        builder.buttonBackgroundSelector,
        builder.inputFieldTextColor,
        builder.inputFieldBackgroundDrawableRes,
        builder.inputFieldTextHintColor,
        builder.messageBackgroundColor,
        builder.messageTextColor,
        builder.gdprLinkTextColor
    )

    companion object

    @Suppress("unused")
    class Builder {

        @ColorRes
        var gdprLinkTextColor: Int? = null
            private set

        @ColorRes
        var backgroundColor: Int = R.color.hc_color_white
            private set

        @DrawableRes
        var buttonBackgroundSelector: Int = R.drawable.bg_hc_selector_btn_send
            private set

        @ColorRes
        var inputFieldTextColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        var inputFieldTextHintColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        var messageBackgroundColor: Int = R.color.hc_color_white
            private set

        @ColorRes
        var messageTextColor = R.color.hc_color_chats_text
            private set

        @DrawableRes
        var inputFieldBackgroundDrawableRes = R.drawable.bg_hc_chat_field
            private set

        /**
         * Each call reads the builder's current values, so one builder can produce several themes,
         * each capturing the setters applied so far.
         */
        fun build() = HCPreChatTheme(this)

        fun setBackgroundColor(@ColorRes color: Int) = apply { this.backgroundColor = color }
        fun setButtonContinueBackgroundSelector(@DrawableRes selector: Int) =
            apply {
                buttonBackgroundSelector = selector
            }

        fun setGdprLinkTextColor(@ColorInt color: Int) = apply { gdprLinkTextColor = color }
        fun setInputFieldBackgroundDrawableRes(@DrawableRes res: Int) =
            apply { inputFieldBackgroundDrawableRes = res }

        fun setInputFieldTextColor(@ColorRes resId: Int) =
            apply { inputFieldTextColor = resId }

        fun setInputFieldTextHintColor(@ColorRes resId: Int) =
            apply { inputFieldTextHintColor = resId }

        fun setMessageBackgroundColor(@ColorRes resId: Int) =
            apply { messageBackgroundColor = resId }

        fun setMessageTextColor(@ColorRes resId: Int) =
            apply { messageTextColor = resId }
    }
}
