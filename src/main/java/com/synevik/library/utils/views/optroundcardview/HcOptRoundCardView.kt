package com.synevik.library.utils.views.optroundcardview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * A card whose corners are each round or square by choice; after the radius changes,
 * applyRoundCorners clips the content to the chosen corners.
 */
class HcOptRoundCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var roundTopLeft = true
    var roundTopRight = true
    var roundBottomLeft = true
    var roundBottomRight = true
    private val clip = Path()

    /** Clips the content to the card's radius on the round corners. */
    fun applyRoundCorners() {
        clip.reset()
        val r = radius
        // There are two values per corner (x and y radius), in the order addRoundRect reads them:
        // top-left, top-right, bottom-right, bottom-left. Bottom-left therefore comes last.
        val radii = floatArrayOf(
            if (roundTopLeft) r else 0f, if (roundTopLeft) r else 0f,
            if (roundTopRight) r else 0f, if (roundTopRight) r else 0f,
            if (roundBottomRight) r else 0f, if (roundBottomRight) r else 0f,
            if (roundBottomLeft) r else 0f, if (roundBottomLeft) r else 0f
        )
        clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
        invalidate()
    }

    /**
     * The clip rectangle is the view's bounds, so it is rebuilt on every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyRoundCorners()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Until applyRoundCorners has built a path, the children draw unclipped.
        if (clip.isEmpty) return super.dispatchDraw(canvas)
        // Save and restore keep the clip from staying on the canvas for anything drawn after the
        // children.
        canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
