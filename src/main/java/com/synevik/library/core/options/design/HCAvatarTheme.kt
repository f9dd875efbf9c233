/*
 * Holds avatar display settings and can only be created through Builder, because the primary
 * constructor is private. Builder fields have private setters, so the fluent set* calls are the
 * only way to change them before build() copies them positionally into the theme.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import com.synevik.library.R

class HCAvatarTheme private constructor(
    var isCustomerAvatarVisible: Boolean,
    val avatarPlaceholderTextColor: Int?,
    val avatarPlaceholderBackgroundColor: Int?,
    val useDefaultAvatarColors: Boolean
) : HcThemeItem {

    /**
     * The builder does not fill this or usesCustomMainColor. They start as null and false, and
     * both stay writable after build().
     */
    override var customMainColor: Int? = null

    override var usesCustomMainColor = false

    private constructor(builder: Builder) : this(
        builder.isCustomerAvatarVisible,
        builder.avatarPlaceholderTextColor,
        builder.avatarPlaceholderBackgroundColor,
        builder.useDefaultAvatarColors
    )

    companion object

    @Suppress("unused")
    class Builder {

        var isCustomerAvatarVisible = false
            private set

        /**
         * The default is a color resource id, so a built theme never has a null text color even
         * though the theme field is nullable.
         */
        var avatarPlaceholderTextColor: Int = R.color.hc_color_group_chat_text_me_link
            private set

        var avatarPlaceholderBackgroundColor: Int? = null
            private set

        var useDefaultAvatarColors: Boolean = true
            private set

        fun build() = HCAvatarTheme(this)

        fun setPlaceholderBackgroundColor(
            @ColorRes color: Int
        ) = apply { avatarPlaceholderBackgroundColor = color }

        fun setPlaceholderTextColor(
            @ColorRes avatarPlaceholderTextColor: Int
        ) = apply { this.avatarPlaceholderTextColor = avatarPlaceholderTextColor }

        fun setUseDefaultAvatarColors(use: Boolean) = apply { useDefaultAvatarColors = use }
    }
}
