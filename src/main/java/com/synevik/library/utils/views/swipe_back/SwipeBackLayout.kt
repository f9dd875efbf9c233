package com.synevik.library.utils.views.swipe_back

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * Lets its content be dragged away along one axis; dragged past a third of the size, or flung, it
 * reports a swipe back, else the content slides home. The listener hears the progress too.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class DragDirectMode { VERTICAL, HORIZONTAL }

    enum class DragEdge { TOP, BOTTOM, LEFT, RIGHT }

    interface SwipeBackListener {
        fun onSwipedBack(dragEdge: DragEdge)
        fun onSwipeProgress(swipeBackFraction: Float, swipeBackFactor: Float)
    }

    private var mode = DragDirectMode.VERTICAL
    private var listener: SwipeBackListener? = null
    /**
     * Only the first child can be dragged. This is null when the layout is empty.
     */
    private val content: View? get() = getChildAt(0)

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child === content

        // The position is clamped to one view-height either way on the active axis and held at 0
        // on the other, so the drag never leaves its axis.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
            if (mode == DragDirectMode.VERTICAL) top.coerceIn(-height, height) else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            if (mode == DragDirectMode.HORIZONTAL) left.coerceIn(-width, width) else 0

        // A range of 0 on the inactive axis stops ViewDragHelper from treating movement there as a
        // drag.
        override fun getViewVerticalDragRange(child: View) = if (mode == DragDirectMode.VERTICAL) height else 0

        override fun getViewHorizontalDragRange(child: View) = if (mode == DragDirectMode.HORIZONTAL) width else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // This also runs while the content settles home, so the listener sees the fraction
            // fall back to 0.
            val fraction = offsetFraction(changedView)
            listener?.onSwipeProgress(fraction, SWIPE_BACK_FACTOR)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val velocity = if (mode == DragDirectMode.VERTICAL) yvel else xvel
            // A flick faster than 2000 in either direction counts as a swipe back even below a
            // third. Dragging 400 of a 900-pixel height is 0.44, which is past the 1/3 threshold.
            if (offsetFraction(releasedChild) > SWIPE_BACK_FACTOR || abs(velocity) > FLING_VELOCITY) {
                // Nothing settles the content on this path. It stays where it was released.
                listener?.onSwipedBack(edgeOf(releasedChild))
            } else {
                dragHelper.settleCapturedViewAt(0, 0)
                // The invalidate starts the computeScroll loop that drives the settle.
                invalidate()
            }
        }
    })

    fun setDragDirectMode(mode: DragDirectMode) {
        this.mode = mode
    }

    fun setOnSwipeBackListener(listener: SwipeBackListener?) {
        this.listener = listener
    }

    private fun offsetFraction(view: View) = if (mode == DragDirectMode.VERTICAL) {
        // Coercing to at least 1 avoids dividing by zero before the first layout.
        abs(view.top).toFloat() / height.coerceAtLeast(1)
    } else {
        abs(view.left).toFloat() / width.coerceAtLeast(1)
    }

    private fun edgeOf(view: View) = if (mode == DragDirectMode.VERTICAL) {
        // Content moved down has left the top edge. A release at exactly 0 (a fling alone) reports
        // BOTTOM, or RIGHT on the horizontal axis.
        if (view.top > 0) DragEdge.TOP else DragEdge.BOTTOM
    } else {
        if (view.left > 0) DragEdge.LEFT else DragEdge.RIGHT
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to the helper.
        return true
    }

    override fun computeScroll() {
        // Each call moves one step of the settle, so the view re-posts itself until the settle
        // ends.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    private companion object {
        const val SWIPE_BACK_FACTOR = 1f / 3
        const val FLING_VELOCITY = 2000f
    }
}
