/*
 * Holds the look of a toolbar area: text, background, status bar and outline colour resources,
 * back and close icon resources, visibility, a light status bar flag and an optional avatar theme.
 * Instances come only from Builder. Each setter stores a value in a private field and returns the
 * same builder for chaining. build() hands the builder to a private constructor, which copies the
 * builder's read-only getters into the immutable properties. The two HcThemeItem properties sit
 * outside this path: they start as null and false and stay mutable after build.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

/**
 * Both constructors are private, so Builder.build is the only way to create an instance. The three
 * nullable colours are never null when built that way, because Builder holds them as plain Int
 * with white defaults.
 */
class HCToolbarAreaTheme private constructor(
    @ColorRes val agentsTextColor: Int,
    val isVisible: Boolean,
    @ColorRes val backgroundColor: Int?,
    @DrawableRes val backButtonDrawableRes: Int,
    @DrawableRes val closeButtonDrawableRes: Int,
    @ColorRes val statusBarColor: Int?,
    @ColorRes val outlineColor: Int?,
    val isStatusBarLight: Boolean,
    val avatarTheme: HCAvatarTheme?
) : HcThemeItem {

    /**
     * Reads each value through the builder's public getters, so whatever the setters stored before
     * build() is fixed in this instance. Later setter calls on the same builder replace its own
     * fields and do not reach an already built theme.
     */
    private constructor(builder: Builder) : this(
        agentsTextColor = builder.agentsTextColor,
        isVisible = builder.isVisible,
        backgroundColor = builder.backgroundColor,
        backButtonDrawableRes = builder.backButtonDrawableRes,
        closeButtonDrawableRes = builder.closeButtonDrawableRes,
        statusBarColor = builder.statusBarColor,
        outlineColor = builder.outlineColor,
        isStatusBarLight = builder.isStatusBarLight,
        avatarTheme = builder.avatarTheme,
    )

    class Builder {

        @ColorRes
        private var _agentsTextColor: Int = R.color.hc_color_chats_text

        val agentsTextColor: Int get() = _agentsTextColor

        @ColorRes
        private var _backgroundColor: Int = R.color.hc_color_white

        val backgroundColor: Int get() = _backgroundColor

        @ColorRes
        private var _statusBarColor: Int = R.color.hc_color_white

        val statusBarColor: Int get() = _statusBarColor

        @ColorRes
        private var _outlineColor: Int = R.color.hc_color_white

        val outlineColor: Int get() = _outlineColor

        @DrawableRes
        private var _backButtonDrawableRes: Int = R.drawable.ic_hc_arrow_back

        val backButtonDrawableRes: Int get() = _backButtonDrawableRes

        @DrawableRes
        private var _closeButtonDrawableRes: Int = R.drawable.ic_hc_close

        val closeButtonDrawableRes: Int get() = _closeButtonDrawableRes

        private var _isStatusBarLight: Boolean = true

        val isStatusBarLight: Boolean get() = _isStatusBarLight

        private var _isVisible: Boolean = true

        val isVisible: Boolean get() = _isVisible

        // Defaults to a freshly built HCAvatarTheme, so a built toolbar theme carries an avatar
        // theme unless setAvatarTheme(null) is called.
        private var _avatarTheme: HCAvatarTheme? = HCAvatarTheme.Builder().build()

        val avatarTheme: HCAvatarTheme? get() = _avatarTheme

        fun setAgentsTextColor(@ColorRes agentsTextColor: Int): Builder = apply {
            _agentsTextColor = agentsTextColor
        }

        fun setBackgroundColor(@ColorRes backgroundColor: Int): Builder = apply {
            _backgroundColor = backgroundColor
        }

        fun setStatusBarColor(@ColorRes statusBarColor: Int): Builder = apply {
            _statusBarColor = statusBarColor
        }

        fun setOutlineColor(@ColorRes outlineColor: Int): Builder = apply {
            this._outlineColor = outlineColor
        }

        fun setBackButtonDrawableRes(@DrawableRes resource: Int): Builder = apply {
            _backButtonDrawableRes = resource
        }

        fun setCloseButtonDrawableRes(@DrawableRes resource: Int): Builder = apply {
            _closeButtonDrawableRes = resource
        }

        fun setStatusBarLight(value: Boolean): Builder = apply {
            _isStatusBarLight = value
        }

        fun setVisible(visible: Boolean): Builder = apply {
            _isVisible = visible
        }

        // Accepts null, which leaves the built theme's avatarTheme null and drops the default
        // above.
        fun setAvatarTheme(avatarTheme: HCAvatarTheme?): Builder = apply {
            _avatarTheme = avatarTheme
        }

        fun build(): HCToolbarAreaTheme = HCToolbarAreaTheme(this)
    }

    /**
     * Builder never sets this or the flag below. They start as null and false and can be changed
     * on the built instance, because HcThemeItem declares them as var.
     */
    override var customMainColor: Int? = null

    override var usesCustomMainColor: Boolean = false

    companion object
}
