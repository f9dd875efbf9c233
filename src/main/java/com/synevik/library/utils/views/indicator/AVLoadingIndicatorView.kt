package com.synevik.library.utils.views.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Three dots that pulse in turn while something loads; start and show run it, hide and reset stop
 * and clear it.
 */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private var phase = 0f
    /**
     * The phase runs from 0 to 3 every 900 ms, one unit per dot, so each dot peaks once per cycle.
     * Wrapping from 3 back to 0 draws the same picture, so the loop shows no jump.
     */
    private val animator = ValueAnimator.ofFloat(0f, 3f).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun start() {
        // The guard keeps a second start or show from restarting the cycle in the middle of a
        // pulse.
        if (!animator.isStarted) animator.start()
    }

    fun show() {
        visibility = VISIBLE
        start()
    }

    fun hide() {
        reset()
        visibility = GONE
    }

    fun reset() {
        animator.cancel()
        phase = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // An infinite animator would keep invalidating a detached view, so it is cancelled here.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // A stopped (reset) indicator draws nothing.
        if (!animator.isStarted) return
        // The dots are centred at 1/6, 3/6 and 5/6 of the width, so a radius of width / 6 lets
        // neighbours touch but not overlap. Half the height caps it on short views.
        val radius = minOf(width / 6f, height / 2f)
        for (i in 0 until 3) {
            // The distance wraps around the cycle. At phase 2.8, dot 0 is 0.2 away (3 − 2.8), not
            // 2.8, so it is already growing.
            val distance = minOf(Math.abs(phase - i), 3 - Math.abs(phase - i))
            // A dot is full size at distance 0 and half size at distance 1 or more. At distance
            // 0.2 the scale is 0.9.
            val scale = 1f - 0.5f * minOf(distance, 1f)
            canvas.drawCircle(width / 6f * (2 * i + 1), height / 2f, radius * scale, paint)
        }
    }
}
