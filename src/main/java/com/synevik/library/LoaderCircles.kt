/*
 * Drawable loader of three concentric circles, each growing from nothing to full size while fading
 * out, once a second, starting 0, 200 and 400 ms apart. createAnimators gives two looping
 * animators per circle. Their listeners write into the scales and alphas arrays by circle index
 * and invalidate, so draw repaints from those arrays.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

internal class LoaderCircles(private val radius: Float) : BaseLoaderDrawable() {

    /**
     * Index i holds circle i's current scale and alpha, both starting at full before the animators
     * first update them.
     */
    private var scales = floatArrayOf(1f, 1f, 1f)
    private var alphas = intArrayOf(255, 255, 255)

    override fun draw(canvas: Canvas, paint: Paint) {
        for (count in 0..2) {
            paint.alpha = alphas[count]
            canvas.scale(scales[count], scales[count], width() / 2f, height() / 2f)
            // The circle radius is half the width minus radius, so radius acts as an inset from
            // the edge.
            canvas.drawCircle(width() / 2f, height() / 2f, (width() / 2 - radius), paint)
        }
    }

    override fun createAnimators(): ArrayList<ValueAnimator> {
        val animators = ArrayList<ValueAnimator>()
        // A circle's scale and alpha animators share one delay so they stay in step.
        val delays = longArrayOf(0, 200, 400)
        for (animatorCount in 0..2) {
            val indexScale = ValueAnimator.ofFloat(0.0f, 1f).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(this) { updateScale(this@LoaderCircles, animatorCount, it) }
                startDelay = delays[animatorCount]
            }

            val indexAlpha = ValueAnimator.ofInt(255, 0).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(this) { updateAlpha(this@LoaderCircles, animatorCount, it) }
                startDelay = delays[animatorCount]
            }

            animators.add(indexScale)
            animators.add(indexAlpha)
        }

        return animators
    }

    private fun updateScale(loader: LoaderCircles, index: Int, animation: ValueAnimator) {
        loader.scales[index] = animation.animatedValue as Float
        loader.invalidateSelf()
    }

    private fun updateAlpha(loader: LoaderCircles, index: Int, animation: ValueAnimator) {
        loader.alphas[index] = animation.animatedValue as Int
        loader.invalidateSelf()
    }
}
