// Stand-in for the avatar library's AvatarView (not served by any registry here):
// a round image view that shows its image, or else its initials on a coloured circle, with a border.
package com.goodayapps.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()
    private var textColor = Color.WHITE
    private var placeholderColor = Color.GRAY
    private var placeholderText: String? = null
    private var volumetric = AvatarDrawable.Volumetric.NONE
    private var typeface: Typeface? = null
    private var textSizePercentage = 1f
    private var borderColor = Color.TRANSPARENT
    private var borderWidth = 0

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setTextColor(color: Int) = redraw { textColor = color }
    fun setBackgroundPlaceholderColor(color: Int) = redraw { placeholderColor = color }
    fun setPlaceholderText(text: String?) = redraw { placeholderText = text }
    fun setVolumetricType(type: AvatarDrawable.Volumetric) = redraw { volumetric = type }
    fun setTextTypeface(typeface: Typeface?) = redraw { this.typeface = typeface }
    fun setTextSizePercentage(percentage: Float) = redraw { textSizePercentage = percentage }
    fun setBorderColor(color: Int) = redraw { borderColor = color }
    fun setBorderWidth(width: Int) = redraw { borderWidth = width }

    private fun redraw(change: () -> Unit) {
        change()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(width, height) / 2f - borderWidth
        if (drawable != null) {
            clip.reset()
            clip.addCircle(cx, cy, radius, Path.Direction.CW)
            canvas.save()
            canvas.clipPath(clip)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            // Initials take a third of the width at 100%.
            val textSize = radius * 2 / 3 * textSizePercentage
            AvatarDrawable.drawPlaceholder(canvas, cx, cy, radius, placeholderColor, volumetric,
                placeholderText, textColor, textSize, typeface, paint)
        }
        if (borderWidth > 0) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth.toFloat()
            paint.color = borderColor
            canvas.drawCircle(cx, cy, radius + borderWidth / 2f, paint)
            paint.style = Paint.Style.FILL
        }
    }
}
