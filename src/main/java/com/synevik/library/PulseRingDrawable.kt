/*
 * Draws a ring as a stroked outline and makes it pulse with two repeating animators, one growing
 * the circle's scale and one raising its alpha. On each frame, an animator passes its value to the
 * base class and invalidates the drawable, so the next draw uses the new value.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

internal class PulseRingDrawable(radius: Float) : RingDrawableBase(radius) {

    /**
     * Stroke style makes the base class draw an outline of the configured width instead of a
     * filled disc.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@PulseRingDrawable.strokeWidth
        }

        super.draw(canvas, paint)
    }

    override fun createAnimators(): ArrayList<ValueAnimator> {
        return ArrayList<ValueAnimator>().apply {
            val scaleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = Animation.INFINITE
            }.also {
                addUpdateListener(it) { animation ->
                    val scale = animation.animatedValue as Float
                    setCircleScale(scale)
                    invalidateSelf()
                }
            }
            // This uses the same one-second linear period as the scale animator, so at fraction
            // 0.5 the alpha is 127 and the scale is 0.5.
            val alphaAnimator = ValueAnimator.ofInt(0, 255).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = Animation.INFINITE
            }.also {
                addUpdateListener(it) { animation ->
                    val alpha = animation.animatedValue as Int
                    setCircleAlpha(alpha)
                    invalidateSelf()
                }
            }

            add(scaleAnimator)
            add(alphaAnimator)
        }
    }
}
