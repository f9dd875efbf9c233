/*
 * Collects colors for dialogs, the welcome screen and toasts, and is Serializable so a theme can
 * be passed where that type is required. Builder starts every field at a default and exposes
 * fluent set* methods, several named differently from the theme properties: setDialogsHeaderColor
 * fills headerColor, setDialogBackgroundColor fills backgroundColor, and setWelcomeMessage* fill
 * the welcomeScreen* properties. build() passes the builder to the private constructor, which
 * copies the fields positionally, so reordering either list silently swaps colors.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorInt
import com.synevik.library.R

import java.io.Serializable

class HCSystemAlertsTheme private constructor(
    val headerColor: Int,
    val warningDialogsHeaderColor: Int,
    val messageTextColor: Int,
    val acceptButtonTextColor: Int,
    val cancelButtonTextColor: Int,
    val backgroundColor: Int,
    val welcomeScreenBackgroundColor: Int,
    val welcomeScreenTextColor: Int,
    val toastsBackgroundColor: Int,
    val toastsTextColor: Int?
) : Serializable, HcThemeItem {

    /**
     * These body properties are serialized along with the constructor ones, but the builder never
     * sets them, so they start as null and false.
     */
    override var customMainColor: Int? = null

    override var usesCustomMainColor = false

    private constructor(builder: Builder) : this(
        builder.dialogsHeaderColor,
        builder.warningDialogsHeaderColor,
        builder.messageTextColor,
        builder.dialogAcceptButtonTextColor,
        builder.dialogCancelButtonTextColor,
        builder.backgroundColor,
        builder.welcomeScreenBackgroundColor,
        builder.welcomeScreenTextColor,
        builder.toastsBackgroundColor,
        builder.toastsTextColor
    )

    companion object

    @Suppress("unused")
    class Builder {

        /**
         * Stays null unless setToastsTextColor is called. Every other builder field has a non-null
         * default.
         */
        var toastsTextColor: Int? = null
            private set

        @ColorInt
        var dialogsHeaderColor: Int = R.color.hc_color_group_chat_text_me_link
            private set

        @ColorInt
        var warningDialogsHeaderColor: Int = R.color.hc_color_group_chat_text_me_link
            private set

        @ColorInt
        var dialogAcceptButtonTextColor: Int = R.color.hc_main_dark
            private set

        @ColorInt
        var messageTextColor: Int = R.color.hc_color_white
            private set

        /**
         * Copied once when the Builder is constructed, after dialogAcceptButtonTextColor above is
         * initialized, so it starts as R.color.hc_main_dark. A later
         * setDialogAcceptButtonTextColor(x) leaves this at the old value, giving accept x and
         * cancel hc_main_dark unless setDialogCancelButtonTextColor is also called.
         */
        @ColorInt
        var dialogCancelButtonTextColor: Int = dialogAcceptButtonTextColor
            private set

        @ColorInt
        var welcomeScreenBackgroundColor: Int = R.color.hc_color_white
            private set

        @ColorInt
        var backgroundColor: Int = R.color.hc_color_white
            private set

        @ColorInt
        var welcomeScreenTextColor: Int = R.color.hc_color_chats_text
            private set

        /**
         * Starts at -1 rather than a resource id like its neighbours, and keeps that value unless
         * setToastsBackgroundColor is called.
         */
        @ColorInt
        var toastsBackgroundColor: Int = -1
            private set

        /**
         * Can be called repeatedly, and each theme snapshots the builder's fields at that moment.
         */
        fun build() = HCSystemAlertsTheme(this)

        fun setDialogAcceptButtonTextColor(@ColorInt dialogAcceptButtonTextColor: Int) =
            apply { this.dialogAcceptButtonTextColor = dialogAcceptButtonTextColor }

        fun setDialogBackgroundColor(@ColorInt backgroundColor: Int) =
            apply { this.backgroundColor = backgroundColor }

        fun setDialogCancelButtonTextColor(@ColorInt dialogCancelButtonTextColor: Int) =
            apply { this.dialogCancelButtonTextColor = dialogCancelButtonTextColor }

        fun setDialogMessageTextColor(@ColorInt messageTextColor: Int) =
            apply { this.messageTextColor = messageTextColor }

        fun setDialogsHeaderColor(@ColorInt dialogsHeaderColor: Int) =
            apply { this.dialogsHeaderColor = dialogsHeaderColor }

        fun setToastsBackgroundColor(@ColorInt toastsBackgroundColor: Int) =
            apply { this.toastsBackgroundColor = toastsBackgroundColor }

        fun setToastsTextColor(@ColorInt color: Int) =
            apply { this.toastsTextColor = color }

        fun setWarningDialogsHeaderColor(@ColorInt warningDialogsHeaderColor: Int) =
            apply { this.warningDialogsHeaderColor = warningDialogsHeaderColor }

        fun setWelcomeMessageBackgroundColor(
            @ColorInt welcomeScreenBackgroundColor: Int
        ) = apply { this.welcomeScreenBackgroundColor = welcomeScreenBackgroundColor }

        fun setWelcomeMessageTextColor(@ColorInt welcomeScreenTextColor: Int) =
            apply { this.welcomeScreenTextColor = welcomeScreenTextColor }
    }
}
