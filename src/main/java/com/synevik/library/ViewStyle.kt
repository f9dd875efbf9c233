/*
 * Builds a fixed set of style colors through a chained builder: each setter stores one value and
 * returns the same builder, and build passes the current values to the private constructor. Any
 * color left unset stays black, and elevation defaults to 1.
 */
package com.synevik.library

import android.graphics.Color

/**
 * The constructor is private, so instances can be made only through Builder.
 */
class ViewStyle private constructor(
    val primaryColor: Int,
    val secondaryColor: Int,
    val accentColor: Int,
    val surfaceColor: Int,
    val textColor: Int,
    // accepted from the builder but not stored
    elevation: Float
) {

    /**
     * Reads each value from the builder at build time, so later builder changes do not alter a
     * style already built.
     */
    private constructor(builder: Builder) : this(
        builder.getPrimaryColor(),
        builder.getSecondaryColor(),
        builder.getAccentColor(),
        builder.getSurfaceColor(),
        builder.getTextColor(),
        builder.getElevation()
    )

    class Builder {
        private var primaryColor = Color.BLACK
        private var secondaryColor = Color.BLACK
        private var accentColor = Color.BLACK
        private var surfaceColor = Color.BLACK
        private var textColor = Color.BLACK
        private var elevation: Float = 1f

        fun getSecondaryColor(): Int = secondaryColor

        fun getElevation(): Float = elevation

        fun getPrimaryColor(): Int = primaryColor

        fun getSurfaceColor(): Int = surfaceColor

        fun getTextColor(): Int = textColor

        fun getAccentColor(): Int = accentColor

        fun setSecondaryColor(
            secondaryColor: Int,
        ): Builder = apply {
            this.secondaryColor = secondaryColor
        }

        fun setPrimaryColor(
            primaryColor: Int,
        ): Builder = apply {
            this.primaryColor = primaryColor
        }

        fun setSurfaceColor(
            surfaceColor: Int,
        ): Builder = apply {
            this.surfaceColor = surfaceColor
        }

        fun setTextColor(
            textColor: Int,
        ): Builder = apply {
            this.textColor = textColor
        }

        fun setAccentColor(
            accentColor: Int,
        ): Builder = apply {
            this.accentColor = accentColor
        }

        fun setElevation(
            elevation: Float,
        ): Builder = apply {
            this.elevation = elevation
        }

        // It can be called more than once, and each call makes a new style from the builder's
        // current values.
        fun build(): ViewStyle = ViewStyle(this)
    }

    companion object

}
