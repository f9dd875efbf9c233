/*
 * RecyclerView extensions. addProgressListener registers a scroll listener that reports, from 0 to
 * 1, how much of the item at the visual bottom is visible. bindProgressVisibility uses that value
 * to show a progress view once the bottom item is almost fully visible. Both rely on a
 * LinearLayoutManager.
 */
package com.synevik.library

import android.graphics.Rect
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.disableItemAnimator() {
    itemAnimator = null
}

fun RecyclerView.bindProgressVisibility(
    progressView: View?,
    enabled: Boolean,
) = addProgressListener { progress ->
    if (!enabled) {
        return@addProgressListener
    }
    progressView?.isVisible = progress > 0.95f
}

fun RecyclerView.addProgressListener(progress: (Float) -> Unit) =
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The cast throws if the layout manager is not a LinearLayoutManager.
            val layoutManager = layoutManager as LinearLayoutManager

            // In a reversed layout, position 0 sits at the bottom of the screen.
            val bottomView = if (layoutManager.reverseLayout) {
                layoutManager.findViewByPosition(0)
            } else {
                layoutManager.findViewByPosition(adapter?.let { it.itemCount - 1 } ?: 0)
            }

            bottomView?.let {
                val scrollBounds = Rect()
                this@addProgressListener.getHitRect(scrollBounds)
                bottomView.getLocalVisibleRect(scrollBounds)
                // For example, if 80 px of a 100 px bottom item is visible, the ratio is 0.8.
                val ratio = scrollBounds.bottom.toFloat() / bottomView.height
                progress(ratio.coerceIn(0f, 1f))
            } ?: run {
                // An item that is not laid out reports 0.
                progress(0f)
            }
        }
    })
