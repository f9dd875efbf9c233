/*
 * Draws a circular online indicator as three concentric filled circles: outline, border and inner
 * dot. They sit centred in the largest square that fits the canvas. The view starts GONE.
 * setOnline records the state and, when animated, refreshVisibility runs a 200 ms scale-in (show)
 * or scale-out (hide). onDraw recomputes the geometry from the canvas size on every pass, so the
 * circles follow the view's size. Colors come from setColors or setColorResources, widths from XML
 * attributes with dimension-resource defaults, and saved state parcels only the default colors and
 * widths.
 */
package com.synevik.library.utils.views.toolbar.avatar_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.synevik.library.DimensionUtils
import com.synevik.library.R

internal class HCOnlineView : View {

    private var outlineColor = Color.parseColor("#ffffff")
    private var borderColor = Color.parseColor("#ffffff")
    private var onlineColor = Color.parseColor("#5ad782")

    private val outlinePaint = Paint()
    private val borderPaint = Paint()
    private val onlinePaint = Paint()

    /**
     * Fallbacks used by readAttributes when XML omits an attribute; these are the values saved and
     * restored with instance state.
     */
    private var defaultBorderColor = ContextCompat.getColor(context, R.color.hc_color_white)
    private var defaultOnlineColor = Color.parseColor("#5ad782")

    private var diameter = 0
    private var offsetX = 0
    private var offsetY = 0
    private var innerRadius = 0

    private var defaultBorderWidth = DimensionUtils.getDimension(context, R.dimen.hc_default_border_width)
    private var defaultOutlineWidth = DimensionUtils.getDimension(context, R.dimen.hc_default_outline_width)

    /**
     * Public widths; clampBorderWidth may lower borderWidth during drawing, and that lower value
     * then persists.
     */
    var borderWidth = defaultBorderWidth
    var outlineWidth = defaultOutlineWidth

    /**
     * Only recorded here; visibility changes just through setOnline with animated true,
     * refreshVisibility, show or hide.
     */
    private var online = false

    /**
     * Each constructor runs initAttributes after super, when the paints and default fields above
     * are already initialised.
     */
    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    /**
     * Set view colors.
     *
     * @param borderColor border's color.
     * @param outlineColor outline's color.
     * @param onlineColor online dot's color.
     */
    fun setColors(borderColor: Int, outlineColor: Int, onlineColor: Int) {
        this.borderColor = borderColor
        this.outlineColor = outlineColor
        this.onlineColor = onlineColor

        invalidate()
    }

    /**
     * Set view colors.
     *
     * @param borderColorRes border's color resource.
     * @param outlineColorRes outline's color resource.
     * @param onlineColorRes online dot's color resource.
     */
    fun setColorResources(borderColorRes: Int, outlineColorRes: Int, onlineColorRes: Int) {
        // Resolves the color resources, then passes them in border, outline, online order; the
        // online color is read first but goes last.
        val statusColor = ContextCompat.getColor(context, onlineColorRes)
        val borderColor = ContextCompat.getColor(context, borderColorRes)
        val outlineColor = ContextCompat.getColor(context, outlineColorRes)

        setColors(borderColor, outlineColor, statusColor)
    }

    fun refreshVisibility() {
        if (online) {
            show()
        } else {
            hide()
        }
    }

    fun show() {
        // An already visible view is left alone, so the scale animation is not restarted;
        // otherwise it grows from scale 0 to 1 over 200 ms.
        if (visibility == View.VISIBLE) return

        visibility = View.VISIBLE
        scaleX = 0f
        scaleY = 0f
        // ViewPropertyAnimator holds one listener, so this replaces any listener set by an earlier
        // hide.
        animate().scaleY(1f).scaleX(1f).setDuration(200L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = View.VISIBLE
            }
        }).start()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Redraws whenever the drawable state changes.
        invalidate()
    }

    /**
     * Example: a 40x30 canvas, border 2, outline 1 gives diameter 30, offsetX 5, offsetY 0 and
     * innerRadius (30-4-2)/2 = 12. The outer radius is then 14 and the outline radius 15, so the
     * largest circle exactly fills the 30px square centred at (15,15).
     */
    override fun onDraw(canvas: Canvas) {
        computeGeometry(canvas)

        // A zero-size canvas draws nothing.
        if (diameter == 0) return

        // Colors are copied into the paints on every draw, so setColors only needs invalidate.
        borderPaint.color = borderColor
        outlinePaint.color = outlineColor
        onlinePaint.color = onlineColor

        canvas.translate(offsetX.toFloat(), offsetY.toFloat())

        // Circles are drawn largest first, so each smaller one covers the middle of the last and
        // leaves rings.
        val outerRadius = innerRadius + borderWidth
        val outlineRadius = outerRadius + outlineWidth

        // draw outline
        canvas.drawCircle(outlineRadius.toFloat(), outlineRadius.toFloat(), outlineRadius.toFloat(), outlinePaint)

        // draw border
        canvas.drawCircle(outlineRadius.toFloat(), outlineRadius.toFloat(), outerRadius.toFloat(), borderPaint)

        // draw online dot
        canvas.drawCircle(outlineRadius.toFloat(), outlineRadius.toFloat(), innerRadius.toFloat(), onlinePaint)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast throws if the state is not an OnlineSavedState. Only the default fields are
        // restored; the current colors and widths keep their values.
        state as OnlineSavedState
        super.onRestoreInstanceState(state.superState)

        defaultBorderColor = state.defaultBorderColor
        defaultOnlineColor = state.onlineColor
        defaultBorderWidth = state.borderWidth2
        defaultOutlineWidth = state.outlineWidth2

        invalidate()
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val ss = OnlineSavedState(superState)

        // Field order must match OnlineSavedState's read and write order.
        ss.defaultBorderColor = defaultBorderColor
        ss.onlineColor = defaultOnlineColor
        ss.borderWidth2 = defaultBorderWidth
        ss.outlineWidth2 = defaultOutlineWidth

        return ss
    }

    private fun clampBorderWidth() {
        // Integer division: diameter 10 caps the border at 3. The cap is written to the public
        // borderWidth.
        val maxBorderWidth = diameter / 3
        if (maxBorderWidth < borderWidth) {
            borderWidth = maxBorderWidth
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Starts hidden, so the indicator appears only once show runs.
        visibility = View.GONE

        attrs?.let {
            // Read only when attributes are given; the TypedArray is recycled in finally even if
            // reading throws.
            val a = context.theme.obtainStyledAttributes(it, R.styleable.HCOnlineView, 0, 0)
            try {
                readAttributes(a)
            } finally {
                a.recycle()
            }
        }

        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = borderColor

        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.FILL
        outlinePaint.color = borderColor

        onlinePaint.isAntiAlias = true
        onlinePaint.style = Paint.Style.FILL
        onlinePaint.color = onlineColor
    }

    private fun readAttributes(a: TypedArray) {
        borderColor = a.getColor(R.styleable.HCOnlineView_hc_av_border_color, defaultBorderColor)
        borderWidth = a.getDimensionPixelSize(R.styleable.HCOnlineView_hc_av_border_width, defaultBorderWidth)
        outlineWidth = a.getDimensionPixelSize(R.styleable.HCOnlineView_hc_av_outline_width, defaultOutlineWidth)
    }

    private fun computeGeometry(canvas: Canvas) {
        val h = canvas.height
        val w = canvas.width

        diameter = Math.min(w, h)

        offsetX = (w - diameter) / 2
        offsetY = (h - diameter) / 2

        // innerRadius uses the width before clampBorderWidth runs. onDraw's outer radii use the
        // clamped value in this same pass.
        innerRadius = (diameter - borderWidth * 2 - outlineWidth * 2) / 2
        val borderRect = Rect(0, 0, diameter, diameter)

        clampBorderWidth()
    }

    /**
     * Locks on the view instance. animated false only stores the flag and leaves visibility
     * untouched.
     */
    @Synchronized
    fun setOnline(online: Boolean, animated: Boolean) {
        this.online = online
        if (animated) refreshVisibility()
    }

    fun hide() {
        if (visibility == View.GONE) return

        // The view stays VISIBLE while shrinking to scale 0 over 200 ms and becomes GONE only when
        // the animation ends.
        animate().scaleY(0f).scaleX(0f).setDuration(200L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = View.GONE
            }
        }).start()
    }

    /**
     * Parcels four ints after the superclass state, always in the same order for reading and
     * writing.
     */
    internal class OnlineSavedState : View.BaseSavedState {
        var defaultBorderColor: Int = 0
        var onlineColor: Int = 0
        var borderWidth2: Int = 0
        var outlineWidth2: Int = 0

        constructor(source: Parcel?) : super(source) {
            // A null parcel leaves all four fields at 0.
            source ?: return

            defaultBorderColor = source.readInt()
            onlineColor = source.readInt()
            borderWidth2 = source.readInt()
            outlineWidth2 = source.readInt()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(defaultBorderColor)
            out.writeInt(onlineColor)
            out.writeInt(borderWidth2)
            out.writeInt(outlineWidth2)
        }

        override fun describeContents() = 0

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery
             * looks up by that name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<OnlineSavedState> = OnlineSavedStateCreator()
        }

        private class OnlineSavedStateCreator : Parcelable.Creator<OnlineSavedState> {
            override fun createFromParcel(source: Parcel): OnlineSavedState {
                return OnlineSavedState(source)
            }

            override fun newArray(size: Int): Array<OnlineSavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
