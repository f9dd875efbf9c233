// Stand-in for the drawabletoolbox library's DrawableBuilder (not served by any registry here):
// builds the GradientDrawable its calls describe, wrapped in a RippleDrawable when asked.
package top.defaults.drawabletoolbox

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

class DrawableBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var solidColor = Color.TRANSPARENT
    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT
    private var dashWidth = 0f
    private var dashGap = 0f
    private var cornerRadius = 0
    private var size = -1
    private var ripple = false
    private var rippleColor: Int? = null

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }
    fun oval() = apply { shape = GradientDrawable.OVAL }
    fun size(size: Int) = apply { this.size = size }
    fun solidColor(color: Int) = apply { solidColor = color }
    fun strokeWidth(width: Int) = apply { strokeWidth = width }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun dashWidth(width: Int) = apply { dashWidth = width.toFloat() }
    fun dashGap(gap: Int) = apply { dashGap = gap.toFloat() }
    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun ripple(ripple: Boolean) = apply { this.ripple = ripple }
    fun rippleColor(color: Int) = apply { rippleColor = color }

    fun build(): Drawable {
        val content = shapeDrawable(solidColor)
        if (!ripple) return content
        // The ripple shows in the given colour, or the stroke's, over the shape it is clipped to.
        val color = rippleColor ?: strokeColor
        return RippleDrawable(ColorStateList.valueOf(color), content, shapeDrawable(Color.WHITE))
    }

    private fun shapeDrawable(fill: Int) = GradientDrawable().apply {
        shape = this@DrawableBuilder.shape
        setColor(fill)
        if (shape == GradientDrawable.RECTANGLE) cornerRadius = this@DrawableBuilder.cornerRadius.toFloat()
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor, dashWidth, dashGap)
        if (size >= 0) setSize(size, size)
    }
}
