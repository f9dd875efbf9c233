/*
 * Draws a divider between the rows of a RecyclerView that uses a LinearLayoutManager, for vertical
 * or horizontal lists. getItemOffsets reserves a gap before every item except adapter position 0
 * and records the layout orientation. onDraw reads that recorded orientation to choose a draw
 * pass, so it follows the last getItemOffsets call or setOrientation. Both passes share one
 * Drawable, tinting it and moving its bounds for each divider, and an optional filter can skip
 * items by adapter position.
 */
package com.synevik.library

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The filter and inset settings apply to both passes, but sizeOverride is read only by the
 * vertical pass.
 */
class ChatDividerDecoration(
        private val divider: Drawable,
        private val insetStart: Int,
        private val insetEnd: Int,
        private var tintColor: Int?,
        private var sizeOverride: Int?,
        private var itemFilter: ItemFilter?
) : RecyclerView.ItemDecoration() {

    /**
     * Starts at 0, the same value as LinearLayoutManager.HORIZONTAL, until getItemOffsets or
     * setOrientation changes it.
     */
    private var orientation = 0

    interface ItemFilter {

        fun shouldDecorate(position: Int): Boolean
    }

    /**
     * The gap goes on the leading edge of each item after the first, so a list of n items gets n −
     * 1 gaps.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) == 0) {
            return
        }
        // Throws ClassCastException if the parent uses any other layout manager.
        orientation = (parent.layoutManager as LinearLayoutManager).orientation

        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = divider.intrinsicWidth
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.intrinsicHeight
        }
    }

    /**
     * Draws beneath the children, into the gaps that getItemOffsets reserved.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(canvas, parent)
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent)
        }
    }

    /**
     * The divider spans the list's width, minus padding and the start and end insets, and sits
     * just below each child's bottom margin.
     */
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft + insetStart
        val right = parent.width - parent.paddingRight - insetEnd
        // The filter is set on the shared Drawable itself, so it stays on it for later draws.
        if (tintColor != null) {
            divider.colorFilter = PorterDuffColorFilter(tintColor!!, PorterDuff.Mode.SRC_ATOP)
        }

        val childCount = parent.childCount
        // Stops one short of the last attached child, so no divider is drawn below the last
        // visible row.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // The filter gets the adapter position, here and in drawHorizontal.
            if (itemFilter == null || itemFilter!!.shouldDecorate(position)) {
                val params = child.layoutParams as RecyclerView.LayoutParams

                val top = child.bottom + params.bottomMargin
                // With sizeOverride 1 and a 4 px drawable, a child ending at y = 200 with margin 0
                // gets a divider from 200 to 201.
                val bottom = top + (sizeOverride ?: divider.intrinsicHeight)

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    /**
     * Each divider spans the list's height inside its padding and sits just right of each child.
     */
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        if (tintColor != null) {
            divider.colorFilter = PorterDuffColorFilter(tintColor!!, PorterDuff.Mode.SRC_ATOP)
        }

        val childCount = parent.childCount
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            if (itemFilter == null || itemFilter!!.shouldDecorate(parent.getChildAdapterPosition(child))) {
                val params = child.layoutParams as RecyclerView.LayoutParams

                val left = child.right + params.rightMargin + insetStart
                // For child.right 300, rightMargin 8, insetStart 4, intrinsicWidth 2 and insetEnd
                // 4, the bounds run from 312 to 318.
                val right = left + divider.intrinsicWidth + insetEnd

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    /**
     * Sets the orientation onDraw uses until the next getItemOffsets call replaces it.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }
}
