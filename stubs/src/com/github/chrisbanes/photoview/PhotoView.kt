// Stand-in for the PhotoView library's PhotoView (not served by any registry here):
// an ImageView that fits its image and zooms it by pinch or double tap, and pans it when zoomed.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val shown = Matrix()
    private var clickListener: OnClickListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE) / scale
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            apply()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Panning here has no limit at the image's edges, unlike PhotoView, which keeps the zoomed
        // image from leaving gaps at its borders.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (scale <= MIN_SCALE) return false
            zoomMatrix.postTranslate(-dx, -dy)
            apply()
            return true
        }

        // A double tap here switches between fit and 2.5, while PhotoView steps through its
        // minimum, medium and maximum scales, which are 1, 1.75 and 3 by default.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (scale > MIN_SCALE) zoomMatrix.reset()
            else zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.x, e.y)
            apply()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            clickListener?.onClick(this@PhotoView)
            return clickListener != null
        }
    })

    /** The current zoom, 1 when the image just fits. */
    val scale: Float
        get() = FloatArray(9).also { zoomMatrix.getValues(it) }[Matrix.MSCALE_X]

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean = super.setFrame(l, t, r, b).also { fit() }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        zoomMatrix.reset()
        fit()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun fit() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        apply()
    }

    private fun apply() {
        if (scale < MIN_SCALE) zoomMatrix.reset()
        shown.set(baseMatrix)
        shown.postConcat(zoomMatrix)
        imageMatrix = shown
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
        const val DOUBLE_TAP_SCALE = 2.5f
    }
}
