/*
 * Text helpers: readable byte sizes, themed text for a TextView with a plain fallback, and a line
 * whose first character is replaced by a tinted drawable bullet.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

fun formatBytes(bytes: Long, si: Boolean = true): String {
    val unit = if (si) 1000 else 1024
    if (bytes < unit) return "$bytes B"
    // exp is the floored logarithm in the chosen base and indexes the prefix string. For 1,500,000
    // bytes with si, exp is 2, giving "M" and 1500000/1000² = "1.5 MB". For 2048 bytes without si,
    // exp is 1, giving "2.0 KiB".
    val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
    val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
    return String.format(Locale.ENGLISH, "%.1f %sB", bytes / unit.toDouble().pow(exp.toDouble()), pre)
}

fun TextView.setThemedText(theme: ViewStyle, str: String?) {
    if (str == null) {
        text = str
        return
    }
    text = context.createThemedText(theme, str).build()
    if (text == null || text.isEmpty()) {
        text = str
    }
}

fun Context.createThemedText(theme: ViewStyle, str: String): ThemedText =
    ThemedText(this, theme, str)

fun Context.createBulletText(drawableRes: Int, color: Int, text: String, textSize: Float): SpannableString {
    val paint = Paint()
    paint.textSize = textSize

    val fontMetrics = paint.fontMetricsInt
    val spannableText = SpannableString("* $text")

    ResourcesCompat.getDrawable(resources, drawableRes, null)?.let {
        val bottom = fontMetrics.bottom
        val ascent = fontMetrics.ascent

        // Bounds form a square whose side is bottom minus the negative ascent, about one line
        // tall. The bullet image then covers only the "*" at index 0.
        it.setBounds(0, ascent, bottom - ascent, bottom)

        it.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        val bullet = ImageSpan(it, ImageSpan.ALIGN_BOTTOM)
        spannableText.setSpan(bullet, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    return spannableText
}
