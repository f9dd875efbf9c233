/*
 * Places online-status indicators over anchor views inside a parent FrameLayout and keeps them in
 * a SparseArray keyed by an integer id. addOnlineView posts the creation to the parent's queue,
 * and then the anchor's measured width sets the indicator's left margin. setStatus and
 * setOnlineVisible act only on indicators already stored, and clearViews forgets them. Colours
 * passed to setColors reach only indicators created after the call.
 */
package com.synevik.library

import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView

class OnlineViewContainer(parentView: FrameLayout) {

    companion object {

    }

    private val parentView = parentView
    private val context = parentView.context
    /**
     * These hold colour resource ids, not colour ints; baseColor is never changed after this.
     */
    private var baseColor: Int = R.color.hc_color_white
    private var onlineColor: Int = R.color.hc_color_online_bg
    private var currentColor: Int = baseColor

    fun setColors(currentColor: Int, onlineColor: Int) {
        this@OnlineViewContainer.currentColor = currentColor
        this@OnlineViewContainer.onlineColor = onlineColor
    }

    fun setStatus(online: Boolean, id: Int) {
        // An unknown id is ignored. The current showOnline flag goes with each status change.
        onlineViews[id]?.setOnline(online, showOnline)
    }

    fun setOnlineVisible(visible: Boolean) {
        // The flag is stored first, so later setStatus calls also follow it.
        showOnline = visible
        val arraySize: Int = onlineViews.size()
        if (arraySize > 0) {
            for (i in 0 until arraySize) {
                val view = onlineViews.valueAt(i)
                if (visible) {
                    view.show()
                } else {
                    view.hide()
                }
            }
        }
    }

    fun addOnlineView(view: View?, id: Int) {
        // The posted block runs after the pending layout pass, so the anchor's measuredWidth is
        // usually set by then. A repeated id replaces only the map entry.
        parentView.post {
            val onlineView = createOnlineView(view)
            onlineViews.put(id, onlineView)
            parentView.addView(onlineView)
        }
    }

    fun clearViews() {
        // Only the id mapping is dropped; indicators already added to parentView are not removed
        // here.
        onlineViews.clear()
    }

    private var showOnline = true
    private val onlineViews = SparseArray<HCOnlineView>()

    private fun createOnlineView(prevView: View?): HCOnlineView {
        val onlineView = HCOnlineView(context).apply {
            id = View.generateViewId()
            tag = "HCOnliner"
            setColors(baseColor, currentColor, onlineColor)
        }

        if (prevView != null) {
            // The anchor's layoutParams must be MarginLayoutParams, or this cast throws.
            val params = prevView.layoutParams as ViewGroup.MarginLayoutParams

            val size = DimensionUtils.getDimension(onlineView.context, R.dimen.hc_onliner_size)
            // horizontal offset of the indicator relative to the anchor view
            val tanTriple = (prevView.measuredWidth * 3.2 / 5).toInt()

            // The indicator is a square of hc_onliner_size, top-aligned, offset right by the
            // anchor's left margin plus tanTriple: an anchor 100 px wide with leftMargin 10 gives
            // 10 + 64 = 74 px.
            onlineView.layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP).apply {
                setMargins(
                    params.leftMargin + tanTriple,
                    onlineView.context.dpToPx(0),
                    0,
                    0
                )
            }
        } else {
            // Without an anchor, no layout params are set and the view keeps the defaults it gets
            // when added.
            Logger.log(this::class.java.simpleName, "parentView is null")
        }
        return onlineView
    }

}
