/*
 * Gives RecyclerView items per-position spacing by asking an OffsetProvider for each side, with
 * constructor flags that switch sides off. By default the start offset feeds left and top, the end
 * offset feeds bottom, and right is zero.
 */
package com.synevik.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val listener: OffsetProvider,
    val isShowTop: Boolean = true,
    val isShowBottom: Boolean = true,
    val isShowLeft: Boolean = true,
    val isShowRight: Boolean = true,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For a view that is being removed this can be RecyclerView.NO_POSITION (-1), which is
        // passed straight to the provider.
        val itemPosition: Int = parent.getChildAdapterPosition(view)

        // A disabled side leaves outRect's existing value as it was rather than forcing zero.
        if (isShowTop) {
            outRect.top = listener.getTopOffset(itemPosition)
        }
        if (isShowBottom) {
            outRect.bottom = listener.getBottomOffset(itemPosition)
        }
        if (isShowLeft) {
            outRect.left = listener.getLeftOffset(itemPosition)
        }
        if (isShowRight) {
            outRect.right = listener.getRightOffset(itemPosition)
        }
    }

    interface OffsetProvider {
        fun getStartOffset(position: Int): Int

        fun getEndOffset(position: Int): Int

        fun getLeftOffset(position: Int): Int = getStartOffset(position)

        fun getTopOffset(position: Int): Int = getStartOffset(position)

        fun getBottomOffset(position: Int): Int = getEndOffset(position)

        fun getRightOffset(position: Int): Int = 0
    }
}
