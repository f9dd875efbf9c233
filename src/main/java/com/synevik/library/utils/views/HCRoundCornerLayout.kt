/*
 * Frame layout that clips its children to a rectangle with selectively rounded corners. The radius
 * and the corner flags come from XML attributes at construction. They can be changed later through
 * radius or setCornersEnabled, and both invalidate the view so that dispatchDraw rebuilds the clip
 * path on the next draw.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.synevik.library.R

internal class HCRoundCornerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Radius in pixels; init overwrites this 10f with the XML value or with 10 dp.
     */
    private var cornerRadius: Float = 10f
    private var topLeftEnabled = true
    private var topRightEnabled = true
    private var bottomLeftEnabled = true
    private var bottomRightEnabled = true

    var radius: Float
        get() = cornerRadius
        set(value) {
            cornerRadius = value
            invalidate()
        }

    init {
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val defaultCornerRadius = dpToPx(10f)
        val a = context.obtainStyledAttributes(attrs, R.styleable.HCRoundCornerLayout)

        cornerRadius = a.getDimension(
            R.styleable.HCRoundCornerLayout_hc_cornerRadius, defaultCornerRadius
        )

        // When the combined top flag is present, it overrides the separate top-left and top-right
        // attributes; the bottom flags below follow the same rule.
        if (a.hasValue(R.styleable.HCRoundCornerLayout_hc_topEnabled)) {
            topLeftEnabled = a.getBoolean(R.styleable.HCRoundCornerLayout_hc_topEnabled, true)
            topRightEnabled = topLeftEnabled
        } else {
            topLeftEnabled = a.getBoolean(R.styleable.HCRoundCornerLayout_hc_topLeftEnabled, true)
            topRightEnabled =
                a.getBoolean(R.styleable.HCRoundCornerLayout_hc_topRightEnabled, true)
        }

        if (a.hasValue(R.styleable.HCRoundCornerLayout_hc_bottomEnabled)) {
            bottomLeftEnabled =
                a.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomEnabled, true)
            bottomRightEnabled = bottomLeftEnabled
        } else {
            bottomLeftEnabled =
                a.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomLeftEnabled, true)
            bottomRightEnabled =
                a.getBoolean(R.styleable.HCRoundCornerLayout_hc_bottomRightEnabled, true)
        }

        // Recycling returns the TypedArray to the system pool, so it must not be read afterwards.
        a.recycle()
    }

    fun setCornersEnabled(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        topLeftEnabled = topLeft
        topRightEnabled = topRight
        bottomLeftEnabled = bottomLeft
        bottomRightEnabled = bottomRight
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {

        val count = canvas.save()

        val path = Path()
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())

        // Eight values, one x/y radius pair per corner in the order Path uses: top-left,
        // top-right, bottom-right, bottom-left. Disabled corners stay at 0, which makes them
        // square.
        val radii = floatArrayOf(
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f
        )

        if (topLeftEnabled) {
            radii[0] = cornerRadius
            radii[1] = cornerRadius
        }
        if (topRightEnabled) {
            radii[2] = cornerRadius
            radii[3] = cornerRadius
        }
        if (bottomRightEnabled) {
            radii[4] = cornerRadius
            radii[5] = cornerRadius
        }
        if (bottomLeftEnabled) {
            radii[6] = cornerRadius
            radii[7] = cornerRadius
        }

        // Example: with only the top flags on and a radius of 20, radii is 20,20,20,20,0,0,0,0,
        // which gives a rounded top and a square bottom.
        path.addRoundRect(rect, radii, Path.Direction.CW)

        // The path is built from the canvas size on each draw, so the clip follows size changes.
        canvas.clipPath(path)

        // Exceptions from drawing the children are printed and not rethrown; finally restores the
        // saved canvas state so the clip does not carry over to later drawing.
        try {
            super.dispatchDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }
}
