package com.synevik.library.utils.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * A round check box that fills and draws its tick with a short animation; a tap toggles it.
 */
class HCSmoothCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean)
    }

    private var checked = false
    private var fraction = 0f
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tick = Path()

    /** Fill of the checked state. */
    var checkedColor: Int = Color.parseColor("#2F6FDB")

    init {
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) = setChecked(checked, false)

    fun setChecked(checked: Boolean, animate: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        val target = if (checked) 1f else 0f
        if (animate) {
            ValueAnimator.ofFloat(fraction, target).setDuration(200).apply {
                addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
            }.start()
        } else {
            fraction = target
            invalidate()
        }
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() = setChecked(!checked, true)

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = checkedColor
        canvas.drawCircle(cx, cy, radius * fraction, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius / 8
        paint.color = if (fraction > 0f) checkedColor else Color.LTGRAY
        canvas.drawCircle(cx, cy, radius - paint.strokeWidth / 2, paint)
        if (fraction > 0.5f) {
            paint.color = Color.WHITE
            paint.strokeWidth = radius / 5
            tick.reset()
            tick.moveTo(cx - radius * 0.45f, cy)
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f)
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f)
            canvas.drawPath(tick, paint)
        }
    }
}
