// Stand-in for the avatar library's AvatarDrawable (not served by any registry here):
// a round avatar that draws its image, or its placeholder (background and initials).
package com.goodayapps.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class AvatarDrawable private constructor(
    private val image: Drawable?,
    private val size: Int,
    private val backgroundColor: Int,
    private val volumetric: Volumetric,
    private val placeholder: Placeholder?
) : Drawable() {

    enum class Volumetric { NONE, PLACEHOLDER }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getIntrinsicWidth() = size
    override fun getIntrinsicHeight() = size

    override fun draw(canvas: Canvas) {
        val box = if (bounds.isEmpty) android.graphics.Rect(0, 0, size, size) else bounds
        val radius = minOf(box.width(), box.height()) / 2f
        val cx = box.exactCenterX()
        val cy = box.exactCenterY()
        if (image != null) {
            val bitmap = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888)
            image.setBounds(0, 0, box.width(), box.height())
            image.draw(Canvas(bitmap))
            paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            canvas.save()
            canvas.translate(box.left.toFloat(), box.top.toFloat())
            canvas.drawCircle(cx - box.left, cy - box.top, radius, paint)
            canvas.restore()
            paint.shader = null
            return
        }
        drawPlaceholder(canvas, cx, cy, radius, backgroundColor, volumetric, placeholder?.text, placeholder?.color ?: Color.WHITE,
            placeholder?.size ?: radius * 2 / 3, placeholder?.typeface, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class Placeholder private constructor(val text: String?, val size: Float, val color: Int, val typeface: Typeface?) {
        class Builder {
            private var text: String? = null
            private var size = 0f
            private var color = Color.WHITE
            private var typeface: Typeface? = null

            fun text(text: String?) = apply { this.text = text }
            fun size(size: Float) = apply { this.size = size }
            fun color(color: Int) = apply { this.color = color }
            fun typeface(typeface: Typeface?) = apply { this.typeface = typeface }
            fun build() = Placeholder(text, size, color, typeface)
        }
    }

    class Builder {
        private var drawable: Drawable? = null
        private var size = 0
        private var backgroundColor = Color.GRAY
        private var volumetric = Volumetric.NONE
        private var placeholder: Placeholder? = null

        fun drawable(drawable: Drawable?) = apply { this.drawable = drawable }
        fun size(size: Int) = apply { this.size = size }
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun volumetric(volumetric: Volumetric) = apply { this.volumetric = volumetric }
        fun setPlaceholder(placeholder: Placeholder) = apply { this.placeholder = placeholder }
        fun build() = AvatarDrawable(drawable, size, backgroundColor, volumetric, placeholder)
    }

    internal companion object {
        /** A filled circle with centred text; PLACEHOLDER adds a soft highlight that gives it depth. */
        fun drawPlaceholder(
            canvas: Canvas, cx: Float, cy: Float, radius: Float, background: Int, volumetric: Volumetric,
            text: String?, textColor: Int, textSize: Float, typeface: Typeface?, paint: Paint
        ) {
            paint.style = Paint.Style.FILL
            paint.color = background
            canvas.drawCircle(cx, cy, radius, paint)
            if (volumetric == Volumetric.PLACEHOLDER && radius > 0) {
                paint.shader = RadialGradient(cx - radius / 3, cy - radius / 3, radius * 1.5f,
                    Color.argb(70, 255, 255, 255), Color.argb(50, 0, 0, 0), Shader.TileMode.CLAMP)
                canvas.drawCircle(cx, cy, radius, paint)
                paint.shader = null
            }
            if (text.isNullOrEmpty()) return
            paint.color = textColor
            paint.textSize = textSize
            paint.typeface = typeface
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }
}
