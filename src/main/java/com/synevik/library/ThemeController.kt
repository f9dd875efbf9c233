/*
 * Resolves chat UI colours and drawables from the current HCTheme. Colours are read by dotted
 * string keys through ThemeColors, and setTheme refreshes them and clears the two cached message
 * themes. Getters choose keys by message direction and by whether a custom main colour is in use;
 * when it is, the main and primary text colours replace the per-direction keys. Drawables are
 * built with DrawableBuilder, with a default corner radius of 5 dp. theme starts as a DEFAULT-type
 * build, but colorProvider only receives a theme through setTheme.
 */
package com.synevik.library

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

import androidx.annotation.ColorInt

import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.messages.HcMessageView

import top.defaults.drawabletoolbox.DrawableBuilder

internal class ThemeController(private val context: Context) {

    /**
     * Holds the key-to-colour table that every key-based getter reads.
     */
    private val colorProvider = ThemeColors(context)

    /**
     * Per-direction caches that getMessageColors checks first. applyTheme nulls both so values
     * from an old theme are not returned.
     */
    private var incomingMessageColors: HcMessageView.Theme? = null
    private var outcomingMessageColors: HcMessageView.Theme? = null

    var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        private set

    private fun applyTheme(theme: HCTheme) {
        colorProvider.applyTheme(theme)
        incomingMessageColors = null
        outcomingMessageColors = null
    }

    fun setTheme(theme: HCTheme) {
        updateTheme(theme)
    }

    /**
     * The stored theme and colorProvider must change together: isCustomMainColorUsed reads the
     * theme while getColor reads colorProvider.
     */
    private fun updateTheme(theme: HCTheme) {
        this.theme = theme
        applyTheme(theme)
    }

    // ---- base ----

    fun getColor(key: String): Int {
        // A missing key yields 0, which as an ARGB colour is fully transparent.
        return colorProvider.getColorOrZero(key)
    }

    fun getNullableColor(key: String): Int? {
        return colorProvider.getColor(key)
    }

    fun getMainColor(): Int {
        return getColor("mainColor")
    }

    fun isCustomMainColorUsed(): Boolean {
        return theme.usesCustomMainColor()
    }

    fun isCustomerAvatarVisible(): Boolean {
        return theme.chatArea.avatarTheme?.isCustomerAvatarVisible ?: false
    }

    /**
     * Precedence: a non-null, non-zero argument wins, then the theme's placeholder value passed
     * through toInt and getColorCompat, then a fixed default. Passing 0 falls through to the
     * theme.
     */
    fun getAvatarPlaceholderColor(@ColorInt nullableColor: Int?): Int {
        if (nullableColor != null && nullableColor != 0) {
            return nullableColor
        }
        // from theme
        theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor?.let { colorValue ->
            return context.getColorCompat(colorValue.toInt())
        }
        // default
        return -12483341
    }

    // ---- block quote ----

    @ColorInt fun getPrimaryTextColor(): Int {
        return getColor("chatArea.mainColorPrimaryTextColor")
    }

    @ColorInt
    fun getBlockQuoteColor(isIncoming: Boolean): Int {
        return when {
            isCustomMainColorUsed().not() -> {
                if (isIncoming) {
                    getColor("chatArea.outcomingBlockQuoteColor")
                } else {
                    getColor("chatArea.incomingBlockQuoteColor")
                }
            }
            isIncoming -> getPrimaryTextColor()
            else -> getColor("chatArea.incomingBlockQuoteColor")
        }
    }

    fun getBlockQuoteDrawable(isOutcoming: Boolean): Drawable {
        // The colour gets HcColorUtils.withAlphaFactor with 0.5 before the solid fill.
        return HcColorUtils.withAlphaFactor(getBlockQuoteColor(isOutcoming), 0.5f).createSolidDrawable()
    }

    // ---- File ----

    fun getFileBackgroundColor(isOutcoming: Boolean) = when {
        // This tests theme.chatArea.usesCustomMainColor, not the theme-level check behind
        // isCustomMainColorUsed. With it set, outcoming uses the primary text colour and incoming
        // uses the main colour.
        theme.chatArea.usesCustomMainColor -> {
            if (isOutcoming) getPrimaryTextColor() else getMainColor()
        }
        isOutcoming -> getColor("chatArea.outcomingFileBackgroundColor")
        else -> getColor("chatArea.incomingFileBackgroundColor")
    }

    fun getRippleFileDrawable(isOutcoming: Boolean): Drawable {
        // An outlined rectangle with ripple, in the file background colour.
        return createStrokedDrawable(getFileBackgroundColor(isOutcoming))
    }

    fun getFileDrawable(isOutcoming: Boolean): Drawable {
        // A borderless ripple rectangle whose ripple is the file background colour.
        return getFileBackgroundColor(isOutcoming).createRippleDrawable()
    }

    fun createStateDrawable(): Drawable {
        val color = getFileBackgroundColor(false)
        val onDrawable = createStrokedDrawable(color)
        val offDrawable = createStrokedDrawable(HcColorUtils.withAlphaFactor(color, 0.5f))
        val pressDrawable = color.createSolidDrawable()
        // StateListDrawable picks the first matching state set, so enabled plus pressed must
        // precede plain enabled, or the press fill would never show. The disabled state uses an
        // outline at alpha factor 0.5.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), onDrawable)
            addState(intArrayOf(-android.R.attr.state_enabled), offDrawable)
        }
    }

    /**
     * Uses the same custom-colour split as getFileBackgroundColor, with icon keys otherwise.
     */
    fun getFileIconColor(isOutcoming: Boolean) = when {
        theme.chatArea.usesCustomMainColor -> {
            if (isOutcoming) getPrimaryTextColor() else getMainColor()
        }
        else -> getColor(if (isOutcoming) "chatArea.outcomingFileIconColor" else "chatArea.incomingFileIconColor")
    }

    /**
     * Uses the same custom-colour split, with text keys otherwise.
     */
    fun getFileTextColor(isOutcoming: Boolean) = when {
        theme.chatArea.usesCustomMainColor -> {
            if (isOutcoming) getPrimaryTextColor() else getMainColor()
        }
        else -> getColor(if (isOutcoming) "chatArea.outcomingFileTextColor" else "chatArea.incomingFileTextColor")
    }

    /**
     * Unlike the file getters, this uses the theme-level custom-colour check.
     */
    fun getAttachmentIconsColor() = if (isCustomMainColorUsed()) {
        getMainColor()
    } else {
        getColor("chatArea.attachmentIconsColor")
    }

    // ---- Bubble ----

    fun getMessageColors(isIncoming: Boolean): HcMessageView.Theme {
        // A cached theme for the requested side is returned before anything is built.
        if (isIncoming && incomingMessageColors != null) {
            return incomingMessageColors!!
        }
        if (!isIncoming && outcomingMessageColors != null) {
            return outcomingMessageColors!!
        }

        val color = getPrimaryTextColor()

        // Custom main colour: the incoming side takes the primary text colour for every slot, with
        // the code background at alpha factor 0.5. The other side reads incoming keys.
        return if (isCustomMainColorUsed()) {
            HcMessageView.Theme(
                colorText = if (isIncoming) color else getColor("chatArea.incomingBubbleTextColor"),
                linkColor = if (isIncoming) color else getColor("chatArea.incomingBubbleLinkColor"),
                codeColor = if (isIncoming) color else getColor("chatArea.incomingMarkdownCodeTextColor"),
                codeBgColor = if (isIncoming) HcColorUtils.withAlphaFactor(color, 0.5f) else getColor("chatArea.incomingMarkdownCodeBackgroundColor"),
                quoteBlockColor = if (isIncoming) color else getColor("chatArea.incomingBlockQuoteColor"),
                backgroundColor = if (isIncoming) color else getColor("chatArea.incomingFileTextColor"),
            )
        } else {
            // Default theme: the incoming side reads outcoming keys and the other side reads
            // incoming keys.
            HcMessageView.Theme(
                colorText = if (isIncoming) {
                    getColor("chatArea.outcomingBubbleTextColor")
                } else {
                    getColor("chatArea.incomingBubbleTextColor")
                },
                linkColor = if (isIncoming) {
                    getColor("chatArea.outcomingBubbleLinkColor")
                } else {
                    getColor("chatArea.incomingBubbleLinkColor")
                },
                codeColor = if (isIncoming) {
                    getColor("chatArea.outcomingMarkdownCodeTextColor")
                } else {
                    getColor("chatArea.incomingMarkdownCodeTextColor")
                },
                codeBgColor = if (isIncoming) {
                    getColor("chatArea.outcomingMarkdownCodeBackgroundColor")
                } else {
                    getColor("chatArea.incomingMarkdownCodeBackgroundColor")
                },
                quoteBlockColor = if (isIncoming) {
                    getColor("chatArea.outcomingBlockQuoteColor")
                } else {
                    getColor("chatArea.incomingBlockQuoteColor")
                },
                backgroundColor = if (isIncoming) {
                    getColor("chatArea.outcomingFileTextColor")
                } else {
                    getColor("chatArea.incomingFileTextColor")
                },
            )
        }
    }

    fun getBubbleDrawable(isIncoming: Boolean): Drawable {
        // The same side as getMessageColors: isIncoming takes the outcoming colours.
        return getColor(if (isIncoming) "chatArea.outcomingBubbleColor" else "chatArea.incomingBubbleColor").createSolidDrawable()
    }

    // ---- drawables ----

    fun Int.createSolidDrawable(cornerRadius: Int = context.dpToPx(5)) = DrawableBuilder()
        .rectangle()
        .strokeWidth(0)
        .cornerRadius(cornerRadius)
        .solidColor(this)
        .build()

    /**
     * Draws a 1.5-unit outline converted through toPixels. The ripple defaults to the stroke
     * colour at alpha factor 0.5.
     */
    fun createStrokedDrawable(
        @ColorInt stroke: Int,
        @ColorInt ripple: Int = HcColorUtils.withAlphaFactor(stroke, 0.5f),
        dashed: Boolean = false,
        cornerRadius: Int = context.dpToPx(5)
    ) = DrawableBuilder()
        .rectangle()
        .strokeWidth(context.toPixels(1.5f))
        .cornerRadius(cornerRadius)
        .strokeColor(stroke)
        .rippleColor(ripple)
        .ripple(true).apply {
            // apply returns the builder itself, so the dash setters change it and build still
            // follows. Dash and gap are both 2 dp.
            if (dashed) {
                val px = context.dpToPx(2)
                dashWidth(px).dashGap(px)
            }
        }
        .build()

    /**
     * Sets no solid colour; the receiver int is used only as the ripple colour.
     */
    fun Int.createRippleDrawable(cornerRadius: Int = context.dpToPx(5)) = DrawableBuilder()
        .rectangle()
        .strokeWidth(0)
        .cornerRadius(cornerRadius)
        .ripple(true)
        .rippleColor(this)
        .build()

    // ----

    interface ThemeChangeListener {
        // The callback receives the controller itself as its argument.
        fun onThemeChanged(themeController: ThemeController)
    }
}
