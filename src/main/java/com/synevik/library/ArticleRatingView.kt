/*
 * Builds a rating strip with a centred title above a row of three icon cells. Each cell is a
 * FrameLayout tagged CHILD_TAG that wraps an ImageView, and all cells are created once during
 * construction. Touches on the row go to TouchHandler, which is attached only while the view is in
 * a window. A press highlights the cell under the finger by scaling up its image, and moving the
 * finger re-highlights. Release commits that cell: selectedIndex is stored 1-based and passed to
 * action, the previous cell's image shrinks and the other cells dim. setCheckedId applies a
 * selection from outside without calling action.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.synevik.library.core.options.design.HCChatAreaTheme

// Custom ViewGroup for interactive rating icons with animation and selection logic
class ArticleRatingView(context: Context, theme: HCChatAreaTheme, private val action: (Int) -> Unit) : LinearLayout(context) {
    // --- UI customization fields ---
    var titleContainerMarginVertical = 10
    /**
     * The dp values read here are used only while the views are built in the constructor, so
     * assigning them later does not change the existing layout. titleMarginHorizontal is the side
     * margin of each icon cell, not of the title.
     */
    var titleMarginHorizontal = 8
    var mainContainerPaddingVertical = 10
    var buttonsContainerPaddingVertical = 10
    var buttonsContainerPaddingHorizontal = 0
    var marginVertical = 0
    var marginHorizontal = 18
    var iconSize = 48
    var iconContainerSize = 90
    var cardRadius = 4
    /**
     * 1-based position of the committed cell, 1 to 3 for the three icons and -1 before any choice,
     * so the handler subtracts one to get a child index.
     */
    var selectedIndex = -1

    private var interactive = false
    private val backgroundColor = context.getColorCompat(theme.additionalMessagesBackgroundColor)
    private val titleTextColor = HcColorUtils.getTextColorOf(backgroundColor)
    private var contentView: View? = null
    /**
     * Created in onAttachedToWindow and dropped in onDetachedFromWindow, so before attachment
     * setCheckedId only records the index.
     */
    private var touchHandler: TouchHandler? = null

    // TouchHandler for selection and animation
    private inner class TouchHandler : OnTouchListener {
        /**
         * Cell currently highlighted under the finger. After a release it is the committed cell
         * and stays set until the next press.
         */
        private var selectedView: View? = null
        /**
         * With nothing chosen this yields -2, which matches no child, so no cell counts as
         * committed.
         */
        private fun getSelectedChildIndex() = selectedIndex - 1

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val parent = v as? ViewGroup ?: return false
            // The coordinates are relative to the touched row, the same frame as the children's
            // left, top, right and bottom used in the hit tests.
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Clearing first leaves highlightChildAt no earlier highlight to shrink, so
                    // the committed cell keeps its enlarged image.
                    selectedView = null
                    highlightChildAt(parent, x, y)
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // indexOfChild gives -1 when the finger is released over no icon cell, and
                    // then nothing is committed.
                    val index = parent.indexOfChild(selectedView)
                    if (index >= 0) {
                        // This is read before setSelectedIndex overwrites it, so the old cell can
                        // be shrunk. Example: going from sad (selectedIndex 1) to happy gives
                        // previous child 0 and new child 2, and action receives 3.
                        val previousSelectedIndex = getSelectedChildIndex()
                        setSelectedIndex(index)
                        action(selectedIndex)
                        animateIcons(selectedView, true)
                        animateIcons(parent.getChildAtOrNull(previousSelectedIndex), false)
                        interactive = true
                        resetOtherChildren(parent, selectedView)
                        selectedView?.performClick()
                    }
                    return false
                }
                MotionEvent.ACTION_CANCEL -> {
                    val index = parent.indexOfChild(selectedView)
                    // The highlighted image is shrunk only if it is not the committed cell, which
                    // must stay enlarged.
                    if (index >= 0 && getSelectedChildIndex() != index) {
                        animateIcons(parent.getChildAtOrNull(index), false)
                    }
                    // With no committed choice the highlight is forgotten; otherwise selectedView
                    // is kept.
                    if (getSelectedChildIndex() < 0) {
                        selectedView = null
                    }
                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves inside the current highlight change nothing; leaving it, or moving
                    // with no highlight, re-runs the hit test.
                    val isInsideSelected = isTouchInside(selectedView, x, y)
                    if (selectedView != null && isInsideSelected) {
                        return false
                    }
                    highlightChildAt(parent, x, y)
                    return true
                }
                else -> return false
            }
        }

        private fun setSelectedIndex(index: Int) {
            selectedIndex = index + 1
        }

        private fun highlightChildAt(parent: ViewGroup, x: Float, y: Float) {
            // Takes the first child whose bounds contain the point, edges included, or -1 if none
            // does.
            val idx = parent.children.indexOfFirst { child ->
                x <= child.right && child.left <= x && y <= child.bottom && child.top <= y
            }
            // The previous highlight is shrunk unless it is the committed cell.
            if (parent.indexOfChild(selectedView) != getSelectedChildIndex()) {
                animateIcons(selectedView, false)
            }
            // A finger over no icon leaves nothing to commit on release.
            selectedView = null
            // getChildAt returns null for the -1 index. The tag check limits highlighting to icon
            // cells.
            parent.getChildAt(idx)?.let {
                if (it.tag == CHILD_TAG) {
                    selectedView = it
                    animateIcons(selectedView, true)
                }
            }
        }

        fun selectChild(parent: ViewGroup, view: View?) {
            // Scales the whole cell rather than its ImageView, as animateIcons does, then dims the
            // rest; this is the path setCheckedId uses.
            if (view != null) scaleUp(view)
            resetOtherChildren(parent, view)
        }

        fun clearSelection() {
            selectedView = null
        }

        private fun scaleUp(view: View) {
            view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(220).start()
        }

        private fun scaleDown(view: View) {
            view.animate().cancel()
            view.animate().scaleX(1f).scaleY(1f).setDuration(220).start()
        }

        private fun dimView(view: View) {
            view.animate().alpha(0.5f).setDuration(220).start()
        }

        private fun resetOtherChildren(parent: ViewGroup, view: View?) {
            // The kept cell turns fully opaque at once while the others fade to half alpha over
            // 220 ms; a null view dims every cell.
            view?.alpha = 1f
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (child != view) dimView(child)
            }
        }

        /**
         * Only ImageView children of a cell are scaled. A null view, or one that is not a
         * ViewGroup, is ignored, so callers can pass a failed lookup.
         */
        private fun animateIcons(view: View?, toBig: Boolean) {
            (view as? ViewGroup)?.let { parent ->
                if (toBig) {
                    for (child in parent.children) {
                        if (child is ImageView) scaleUp(child)
                    }
                } else {
                    for (child in parent.children) {
                        if (child is ImageView) scaleDown(child)
                    }
                }
            }
        }

        private fun isTouchInside(view: View?, x: Float, y: Float): Boolean {
            if (view == null) return false
            return x <= view.right && view.left <= x && y <= view.bottom && view.top <= y
        }
    }

    // --- View setup and layout ---
    private fun setupViews() {
        // contentView is kept for the touch listener and for setCheckedId's lookups, and it is
        // added below the title.
        contentView = createButtonsContainer()
        addView(createTitleView())
        addView(contentView)
    }

    // Create the title TextView
    private fun createTitleView(): TextView {
        return AppCompatTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                val margin = context.dpToPx(titleContainerMarginVertical)
                weight = 1f
                setMargins(0, margin, 0, margin)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            isAllCaps = true
            setText(R.string.hc_rating_title_block)
            setTextColor(titleTextColor)
        }
    }

    // Create the buttons container with rating icons
    private fun createButtonsContainer(): View {
        return LinearLayout(context).apply {
            val margin = context.dpToPx(marginVertical)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMargins(0, margin, 0, margin)
            }
            gravity = Gravity.CENTER
            orientation = HORIZONTAL
            val paddingHorizontal = context.dpToPx(buttonsContainerPaddingHorizontal)
            setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
            addView(createRatingIcon(R.drawable.ic_hc_rating_sad))
            addView(createRatingIcon(R.drawable.ic_hc_rating_indifferent))
            addView(createRatingIcon(R.drawable.ic_hc_rating_happiness))
        }
    }

    // Create a single rating icon view
    private fun createRatingIcon(icon: Int): View {
        val imageSize = context.dpToPx(iconSize)
        val containerSize = context.dpToPx(iconContainerSize)
        // Applied on both sides of each cell, so the 8 dp default puts 16 dp between neighbouring
        // cells.
        val imageContainerMargin = context.dpToPx(titleMarginHorizontal)
        val image = AppCompatImageView(context).apply {
            val paramsImage = FrameLayout.LayoutParams(imageSize, imageSize, Gravity.CENTER)
            layoutParams = paramsImage
            setImageResource(icon)
        }
        val imageContainer = FrameLayout(context).apply {
            val paramsImage = LinearLayout.LayoutParams(containerSize, containerSize)
            paramsImage.setMargins(imageContainerMargin, 0, imageContainerMargin, 0)
            layoutParams = paramsImage
            addView(image)
            // The tag marks the cell as selectable for highlightChildAt.
            tag = CHILD_TAG
        }
        return imageContainer
    }

    // --- Lifecycle and touch handling ---
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, reattaching creates a fresh handler with no highlight, while
        // selectedIndex on the view survives.
        contentView?.setOnTouchListener(null)
        touchHandler?.clearSelection()
        touchHandler = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        touchHandler = TouchHandler()
        contentView?.setOnTouchListener(touchHandler)
    }

    /**
     * i is 1-based like selectedIndex, e.g. 2 selects the middle cell. A null value or one with no
     * matching child leaves the state unchanged.
     */
    fun setCheckedId(i: Int?) {
        i ?: return
        val container = contentView as? ViewGroup ?: return
        val child = container.getChildAtOrNull(i - 1) ?: return
        selectedIndex = i
        touchHandler?.selectChild(container, child)
    }

    // --- Initialization ---
    init {
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        minimumHeight = context.dpToPx(56)
        // Runs after the property initializers above, so the dp fields and background colour are
        // already set when the views are built.
        init()
    }

    companion object {
        private const val CHILD_TAG = "child_tag"
    }

    private fun init() {
        setupViews()
    }
}
