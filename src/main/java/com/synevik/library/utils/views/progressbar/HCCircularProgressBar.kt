package com.synevik.library.utils.views.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100.
 */
class HCCircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f
    /**
     * This is 3 dp in pixels.
     */
    private val stroke = 3 * resources.displayMetrics.density
    private val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.argb(60, 0, 0, 0) }
    private val foreground = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; color = Color.WHITE
    }
    private val box = RectF()

    fun setProgress(progress: Float) {
        // Out-of-range values draw as an empty or full ring. For example, 150 draws the same as
        // 100.
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    fun setForegroundStrokeColor(color: Int) {
        foreground.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A stroke is centred on its path, so insetting the oval by half the stroke keeps the
        // whole ring inside the view.
        val half = stroke / 2
        box.set(half, half, width - half, height - half)
        canvas.drawOval(box, background)
        // −90° starts the arc at the top. A progress of 25 sweeps 90°, filling the quarter from
        // the top to the right.
        canvas.drawArc(box, -90f, 360f * progress / 100f, false, foreground)
    }
}
