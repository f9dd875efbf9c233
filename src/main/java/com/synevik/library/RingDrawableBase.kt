/*
 * Two infinite one-second linear animators drive scale 0 to 1 and alpha 255 to 0; callbacks store
 * each value and invalidate, and draw paints a circle scaled about the center, so it grows and
 * fades every cycle.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

/**
 * A circle drawable that animates its scale and alpha.
 *
 * @param inset distance subtracted from half the width to get the circle radius
 */
open class RingDrawableBase(
    protected val inset: Float
) : BaseLoaderDrawable() {
    fun setCircleScale(value: Float) {
        scale = value
    }

    fun setCircleAlpha(value: Int) {
        alpha = value
    }

    private var scale: Float = 1f
    /**
     * Defaults 1 and 255 give a full-size opaque circle until animation starts.
     */
    private var alpha: Int = 255

    companion object {
        private fun updateScale(target: RingDrawableBase, animator: ValueAnimator) {
            target.setCircleScale(animator.animatedValue as Float)
            // invalidateSelf asks for a redraw so draw picks up the new value.
            target.invalidateSelf()
        }
        private fun updateAlpha(target: RingDrawableBase, animator: ValueAnimator) {
            target.setCircleAlpha(animator.animatedValue as Int)
            target.invalidateSelf()
        }
    }

    override fun createAnimators(): ArrayList<ValueAnimator> {
        val animators = ArrayList<ValueAnimator>()

        val diameterAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()
            // Shared duration and interpolator keep both animators in step: at 500 ms scale is 0.5
            // and alpha 127.
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
        }
        addUpdateListener(diameterAnimator) { updateScale(this, it) }
        val alphaAnimator = ValueAnimator.ofInt(255, 0).apply {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
        }
        addUpdateListener(alphaAnimator) { updateAlpha(this, it) }
        animators.add(diameterAnimator)
        animators.add(alphaAnimator)

        return animators
    }

    override fun draw(canvas: Canvas, paint: Paint) {

        val inset = this.inset
        paint.alpha = alpha
        // Radius comes from width only: width 100 with inset 10 gives 40, drawn as 20 at scale
        // 0.5.
        val radiusW = (width() / 2 - inset)

        val scaleW = scale

        canvas.scale(scaleW, scaleW, width() / 2f, height() / 2f)
        paint.alpha = alpha
        canvas.drawCircle(width() / 2f, height() / 2f, radiusW, paint)
    }
}
