/*
 * Reports through onEdgeChanged once vertical scrolling since the last report passes the
 * threshold, true for positive dy and false for negative dy.
 */
package com.synevik.library

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollThresholdListener(
    private val threshold: Float,
    private val onEdgeChanged: ((Boolean) -> Unit)?
) : RecyclerView.OnScrollListener() {

    private var accumulatedScroll = 0f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Throws ClassCastException unless the list uses a LinearLayoutManager.
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = lm.findFirstVisibleItemPosition()
        // While the first item is visible, every scroll event reports false and leaves the running
        // total as it was.
        if (firstVisible == 0) {
            onEdgeChanged?.invoke(false)
            return
        }

        // With threshold 100, a dy of 60 then 50 totals 110, reports true and resets. After +80, a
        // -30 leaves 50, because a change of direction does not reset the sum.
        if (dy > 0) {
            accumulatedScroll += dy.toFloat()
            if (accumulatedScroll > threshold) {
                accumulatedScroll = 0f
                onEdgeChanged?.invoke(true)
            }
        } else {
            accumulatedScroll += dy.toFloat()
            if (accumulatedScroll < -threshold) {
                onEdgeChanged?.invoke(false)
                accumulatedScroll = 0f
            }
        }
    }
}
