/*
 * Sums vertical scroll deltas and reports true once downward travel passes threshold, false once
 * upward travel does or item 0 is the first visible.
 */
package com.synevik.library

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollDirectionListener(private val threshold: Float, private val listener: ((Boolean) -> Unit)?) : RecyclerView.OnScrollListener() {
    private var scrollOffset = 0f
    private var scrolledDown = false
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // A missing or non-linear layout manager makes this cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            // At the top every scroll event sends false without resetting the offset.
            scrolledDown = false
            listener?.invoke(scrolledDown)
            return
        }

        if (dy > 0) {
            scrollOffset += dy
            if (scrollOffset > threshold) {
                scrolledDown = true
                scrollOffset = 0f
                listener?.invoke(scrolledDown)
            }
        } else {
            scrollOffset += dy
            // Opposite deltas cancel: threshold 50, offset 40, dy -100 gives -60, reporting false.
            if (scrollOffset < -threshold) {
                scrolledDown = false
                listener?.invoke(scrolledDown)
                scrollOffset = 0f
            }
        }
    }

    companion object
}
