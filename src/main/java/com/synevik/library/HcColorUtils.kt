/*
 * Parses colour strings to null on failure, scales alpha by a factor, and picks black or white
 * text from a luminance threshold of 0.54.
 */
package com.synevik.library

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Colour arithmetic for text and icons drawn over themed colours.
 */
internal object HcColorUtils {

    internal fun parseColorOrNull(colorHex: String) =
        try {
            Color.parseColor(colorHex)
        } catch (ignored: Exception) {
            null
        }


    /**
     * Alpha is truncated: factor 0.5 gives 127.5, stored as 127.
     */
    internal fun withAlphaFactor(color: Int, factor: Float): Int =
        ColorUtils.setAlphaComponent(color, (255 * factor).toInt())


    /**
     * Luminance runs from 0 to 1, so the cut sits just above the middle.
     */
    internal fun isLightColor(@ColorInt color: Int): Boolean =
        ColorUtils.calculateLuminance(color) > 0.54

    @ColorInt
    internal fun getTextColorOf(@ColorInt color: Int): Int {
        val isColorLight = isLightColor(color)
        // Light colours get black at alpha 221, dark ones fully opaque white; getReadableTextColor
        // instead uses 221 for both.
        return ColorUtils.setAlphaComponent(
            if (isColorLight) Color.BLACK else Color.WHITE,
            if (isColorLight) 221 else 255,
        )
    }

    @ColorInt
    internal fun getReadableTextColor(
        @ColorInt color: Int
    ): Int {
        val isColorLight = isLightColor(color)
        return getTextColorForLuminance(isColorLight)
    }

    @ColorInt
    private fun getTextColorForLuminance(
        isColorLight: Boolean
    ): Int =
        ColorUtils.setAlphaComponent(
            if (isColorLight) Color.BLACK else Color.WHITE,
            221,
        )
}
