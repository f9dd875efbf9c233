package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

/**
 * A loading animation as a drawable: it draws itself with one paint and, while started, runs the
 * animators its subclass makes, each frame redrawing it.
 */
abstract class BaseLoaderDrawable : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var animators: List<ValueAnimator> = emptyList()

    /** The line width, in pixels, of loaders drawn as outlines. */
    var strokeWidth = 4f

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidateSelf()
        }

    abstract fun draw(canvas: Canvas, paint: Paint)

    abstract fun createAnimators(): ArrayList<ValueAnimator>

    fun width() = bounds.width()

    fun height() = bounds.height()

    fun addUpdateListener(animator: ValueAnimator, listener: (ValueAnimator) -> Unit) {
        animator.addUpdateListener { listener(it) }
    }

    override fun draw(canvas: Canvas) {
        draw(canvas, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun start() {
        // isRunning is true while any animator runs, so a second start adds no animators. Once all
        // have ended, start builds a new set.
        if (isRunning) return
        animators = createAnimators()
        animators.forEach { it.start() }
        invalidateSelf()
    }

    override fun stop() {
        // end() moves each animator to its final value and fires its end listeners. The list is
        // then cleared, so isRunning is false.
        animators.forEach { it.end() }
        animators = emptyList()
    }

    override fun isRunning() = animators.any { it.isRunning }
}
