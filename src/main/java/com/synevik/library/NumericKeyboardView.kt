/*
 * Builds a keypad from a layout and turns each key tap into a listener call: text keys send their
 * label as a digit, image keys send a backspace, and every tap gives a haptic tick. Theme changes
 * restyle the same children, giving each key the shared key background and tinting the image key
 * in the input text colour. With no listener set, taps only vibrate.
 */
package com.synevik.library

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

/**
 * Numeric keypad that forwards taps to a [NumericKeyboardListener]
 * and follows the active theme via [ThemeController].
 */
internal class NumericKeyboardView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ThemeController.ThemeChangeListener {

    interface NumericKeyboardListener {
        fun onDigit(digit: String)
        fun onBackspace()
    }

    private var listener: NumericKeyboardListener? = null

    init {
        inflate(context, R.layout.layout_hc_numeric_keyboard, this)
        // Must come after inflate, because the click listeners go onto children of the inflated
        // container.
        setupClickListeners()
    }

    fun setListener(listener: NumericKeyboardListener) {
        this.listener = listener
    }

    fun setDotVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the dot key's space, so the other keys do not move.
        findViewById<View>(R.id.hc_num_dot)!!.visibility = if (visible) VISIBLE else INVISIBLE
    }

    override fun onThemeChanged(themeController: ThemeController) {
        val keyText = themeController.getColor("messageArea.inputFieldTextColor")
        val container = findViewById<ConstraintLayout>(R.id.hc_keyboard_container)
        // Only direct children of the container are styled; views that are neither text nor image
        // keys are skipped.
        container.children.forEach { view: View ->
            when (view) {
                is TextView -> {
                    view.background = themeController.getFileDrawable(false)
                    view.setTextColor(keyText)
                }
                is ImageView -> {
                    view.background = themeController.getFileDrawable(false)
                    // The icon is painted in the digits' text colour, while its own background
                    // comes from the same drawable as the digit keys.
                    view.colorFilter =
                        PorterDuffColorFilter(keyText, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    private fun setupClickListeners() {
        val container = findViewById<ConstraintLayout>(R.id.hc_keyboard_container)
        container.children.forEach { view: View ->
            if (view is TextView || view is ImageView) {
                view.setOnClickListener { v -> handleKeyClick(v) }
            }
        }
    }

    private fun handleKeyClick(view: View) {
        when (view) {
            is TextView -> listener?.onDigit(view.text?.toString() ?: "")
            is ImageView -> listener?.onBackspace()
        }
        // Played on every tap, including when no listener is set.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
