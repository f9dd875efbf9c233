/*
 * A Toast that shows an inflated custom layout instead of the default view and can recolor its
 * text and background. The view is set once in init, and both setText overloads write to the
 * layout's text view. applyTheme takes a ToastTheme whose null colors fall back to defaults.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat

internal class ThemedToast(context: Context) : Toast(context) {
    private val binding = ToastBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        view = binding.root
    }

    fun applyTheme(theme: ToastTheme) {
        val textColor = theme.textColor ?: Color.WHITE
        // With no background given, the background is derived from the text color (white by
        // default) through HcColorUtils.getTextColorOf.
        val backgroundColor = theme.backgroundColor ?: HcColorUtils.getTextColorOf(textColor)

        with(binding.toastText) {
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
            setTextColor(textColor)
        }

        // SRC_IN tints the existing background drawable with a single color while keeping its
        // shape. If the container has no background, nothing is tinted.
        binding.container.background?.colorFilter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
    }

    override fun setText(resId: Int) {
        binding.toastText.setText(resId)
    }

    override fun setText(s: CharSequence) {
        binding.toastText.text = s
    }

    class ToastTheme(
        val textColor: Int? = null,
        val backgroundColor: Int? = null,
    )
}
