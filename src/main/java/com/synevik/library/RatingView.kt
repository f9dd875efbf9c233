/*
 * A three-choice rating card: a rounded card holds a title above a row of three icon-and-label
 * items, and a touch listener on that row tracks which item is under the finger, lifting its icon
 * and colouring its label while pressed. Releasing over an item reports rating 1 to 3 through
 * action, once per view, because selected then stays true. Colours come from the ThemeController
 * after onThemeChanged stores it and rebuilds the card; until then the white fallback is used. The
 * size fields are read when the card is built, so later changes show only after the next rebuild.
 */
package com.synevik.library

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * Only the Context constructor is provided, so this view is created in code.
 */
@SuppressLint("ViewConstructor")
internal class RatingView(context: Context) : FrameLayout(context),
    ThemeController.ThemeChangeListener {

    /**
     * Null until onThemeChanged runs; every colour getter falls back while it is null.
     */
    private var themeController: ThemeController? = null

    /**
     * Read afresh on each access, so a stored theme only reaches views built after it.
     */
    private val backgroundColorCard: Int
        get() = themeController?.getColor("chatArea.additionalMessagesBackgroundColor") ?: Color.WHITE

    /**
     * Follow the card's background: the fallback until a theme is applied, then the theme's.
     */
    private val titleColor get() = backgroundColorCard.textColor()
    /**
     * Labels return to this colour whenever a press ends.
     */
    private val itemTextColor get() = backgroundColorCard.textColor()

    /**
     * Indexed by item position: 0 poor, 1 average, 2 great, used for the pressed label.
     */
    private val ratingColors = arrayOf(
        context.getColorCompat(R.color.hc_color_rate_poor),
        context.getColorCompat(R.color.hc_color_rate_average),
        context.getColorCompat(R.color.hc_color_rate_grate)
    )

    /**
     * Set true by the first reported rating and never cleared here, not even by a theme rebuild,
     * so action fires at most once.
     */
    private var selected = false

    /**
     * if true, the pressed rating item will be colored with yellow
     */
    var debug = false

    /**
     * Receives 1 for poor, 2 for average, 3 for great.
     */
    var action: ((Int) -> Unit)? = null

    /**
     * All sizes below are dp passed through dpToPx at build time; for example a 70 dp icon
     * bottom-aligned in an 80 dp box leaves 10 dp above it and 5 dp on each side.
     */
    var iconSize = 70
    var iconContainerSize = 80
    var titleMarginHorizontal = 30
    var titleContainerMarginVertical = 10
    var buttonsContainerPaddingHorizontal = 10
    var buttonsContainerPaddingVertical = 10
    var mainContainerPaddingHorizontal = 10
    var mainContainerPaddingVertical = 10
    var marginHorizontal = 10
    var marginVertical = 10
    var cardRadius = 7

    init {
        // Transparent, so only the rounded card shows inside its margins.
        setBackgroundColor(Color.TRANSPARENT)
        addCard()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first; FrameLayout then measures itself with only the size part of
        // the height spec.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.getSize(heightMeasureSpec))
    }

    /**
     * Runs from init and again from onThemeChanged; the card's background colour is fixed at this
     * call.
     */
    private fun addCard() {
        val card = HcOptRoundCardView(context)
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        card.layoutParams = lp.apply {
            val mH = card.context.dpToPx(marginHorizontal)
            val mV = card.context.dpToPx(marginVertical)
            setMargins(mH, mV, mH, mV)
        }
        card.radius = card.context.dpToPx(cardRadius).toFloat()
        card.applyRoundCorners()
        card.setCardBackgroundColor(backgroundColorCard)
        card.addView(createContent())
        addView(card)
    }

    /**
     * Vertical column with the title above the rating row, padded inside the card.
     */
    private fun createContent(): View {
        val contentRoot = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            val ph = context.dpToPx(mainContainerPaddingHorizontal)
            val pv = context.dpToPx(mainContainerPaddingVertical)
            setPadding(ph, pv, ph, pv)
        }
        contentRoot.addView(createTitle())
        contentRoot.addView(createRatingRow())
        return contentRoot
    }

    private fun createTitle(): TextView {
        // Used as margins of the title, not padding.
        val hp = context.dpToPx(titleMarginHorizontal)
        val vp = context.dpToPx(titleContainerMarginVertical)

        return AppCompatTextView(context).also { title ->
            title.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).also { lp ->
                lp.setMargins(hp, vp, hp, vp)
            }
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            title.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            title.typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            title.setText(R.string.hc_rating_title)
            title.setTextColor(titleColor)
        }
    }

    override fun onThemeChanged(themeController: ThemeController) {
        // Must be stored before addCard, since the colour getters read it during the rebuild.
        this.themeController = themeController
        // The card is built again in the theme's colours.
        removeAllViews()
        addCard()
    }

    /**
     * Child order fixes the reported value: the first item is rating 1, the last rating 3.
     */
    private fun createRatingRow(): View {
        val row = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }

        // One zero-width, weight-1 params object is given to all three items, so they split the
        // row width equally.
        val layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).also {
            it.weight = 1f
        }

        // No top padding; the bottom uses the vertical value.
        row.setPadding(
            context.dpToPx(buttonsContainerPaddingHorizontal),
            0,
            context.dpToPx(buttonsContainerPaddingHorizontal),
            context.dpToPx(buttonsContainerPaddingVertical)
        )
        row.addView(createRatingItem(layoutParams, R.drawable.ic_hc_rating_sad, R.string.hc_chat_rating_values_poor))
        row.addView(createRatingItem(layoutParams, R.drawable.ic_hc_rating_indifferent, R.string.hc_chat_rating_values_average))
        row.addView(createRatingItem(layoutParams, R.drawable.ic_hc_rating_happiness, R.string.hc_chat_rating_values_great))
        // The listener sits on the row, so event x and y are in the same coordinates as each
        // item's left, top, right and bottom.
        row.setOnTouchListener(RatingTouchListener())
        return row
    }

    /**
     * Builds an item as a vertical column: the icon in a fixed square box, then its label.
     */
    private fun createRatingItem(
        linearLayoutParams: LinearLayout.LayoutParams,
        @DrawableRes icon: Int,
        @StringRes titleRes: Int,
    ): View {
        val size = context.dpToPx(iconSize)
        val container = context.dpToPx(iconContainerSize)

        // Bottom gravity keeps the icon on the box's lower edge, leaving room above for the
        // pressed lift.
        val ic = AppCompatImageView(context).also {
            it.layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER_HORIZONTAL or  Gravity.BOTTOM
            }
            it.setImageResource(icon)
        }

        val icContainer = FrameLayout(context).also {
            it.layoutParams = FrameLayout.LayoutParams(container, container)
            it.addView(ic)
        }

        val titleTv = AppCompatTextView(context).also { title ->
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            title.typeface = ResourcesCompat.getFont(title.context, R.font.open_sans_regular)
            title.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            title.setText(titleRes)
            title.gravity = Gravity.CENTER
            title.setTextColor(itemTextColor)
        }

        return LinearLayout(context).also { root ->
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = linearLayoutParams
            root.gravity = Gravity.CENTER_HORIZONTAL

            root.addView(icContainer)
            root.addView(titleTv)

            (titleTv.layoutParams as MarginLayoutParams).apply {
                // Puts a 6 dp gap between the icon box and the label.
                setMargins(0, root.context.dpToPx(6), 0, 0)
            }
        }
    }

    /**
     * Expects an item built by createRatingItem, whose children are the icon box and the label;
     * anything that is not a ViewGroup, including null, is ignored.
     */
    private fun updateChildren(item: View?, isSelected: Boolean, position: Int) {
        val v = item as? ViewGroup ?: return
        if (isSelected) {
            if (debug) v.setBackgroundColor(Color.parseColor("#fffff000"))
            v.children.forEach {
                if (it is TextView) {
                    it.typeface = ResourcesCompat.getFont(it.context, R.font.open_sans_semi_bold)
                    // getOrNull leaves the label colour unchanged for a position outside 0..2,
                    // such as -1.
                    ratingColors.getOrNull(position)?.also { color ->
                        it.setTextColor(color)
                    }
                }
                if (it is ViewGroup && it.childCount > 0) {
                    // Lifts the icon inside its box by 15 pixels, not dp, over 300 ms.
                    it.getChildAt(0).animate().translationY(-15f).setDuration(300).start()
                }
            }
        } else {
            if (debug) v.setBackgroundColor(Color.TRANSPARENT)
            v.children.forEach {
                if (it is TextView) {
                    it.typeface = ResourcesCompat.getFont(it.context, R.font.open_sans_regular)
                    it.setTextColor(itemTextColor)
                }
                if (it is ViewGroup && it.childCount > 0) {
                    it.getChildAt(0).also { child ->
                        child.animate().cancel()
                        child.animate().translationY(0f).setDuration(300).start()
                    }
                }
            }
        }
    }

    /**
     * The item currently drawn as pressed, or null; set only by the touch listener and cleared on
     * release or cancel.
     */
    private var pressedView: View? = null

    private inner class RatingTouchListener : OnTouchListener {

        /**
         * Down and move events highlight the item under the finger; release or cancel clears the
         * highlight and may report a rating.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val gp = (v as? ViewGroup) ?: return false

            val x = event.x
            val y = event.y

            // -1 means no item has been found under the finger yet.
            var index = -1

            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Child index 0..2 maps to rating 1..3. A missing pressedView gives -1, so
                    // nothing is reported, and neither is a press that a parent cancelled.
                    val index = gp.indexOfChild(pressedView)

                    // For example, a release over the middle item gives index 1, so action
                    // receives 2 and further releases report nothing.
                    if (index >= 0 && !selected && event.action == MotionEvent.ACTION_UP) {
                        action?.invoke(index + 1)
                        selected = true
                    }
                    // The highlight is removed on every release or cancel, whether or not a rating
                    // was reported.
                    updateChildren(pressedView, false, -1)
                    pressedView = null
                    // Called on every release or cancel, even when nothing was reported.
                    this@RatingView.performClick()
                    return false
                }
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                }
                else -> return false
            }

            // False when nothing is pressed, so the search below runs.
            val isCurrentTouchInsideCurrentView = pressedView.isTouchInside(x, y)

            // While the finger stays on the pressed item nothing is redrawn.
            if (pressedView != null && isCurrentTouchInsideCurrentView) {
                return false
            } else {
                // return@forEachIndexed only moves on to the next child; the index == -1 check
                // keeps the first hit, so a point on the shared edge of two items picks the left
                // one.
                gp.children.forEachIndexed { idx, child ->
                    child.let {
                        if (index == -1 &&
                            x in it.left.toFloat()..it.right.toFloat() &&
                            y in it.top.toFloat()..it.bottom.toFloat()) {
                            index = idx
                            return@forEachIndexed
                        }
                    }
                }
            }

            // The old item is reset before pressedView moves on.
            updateChildren(pressedView, false, index)
            // getChildAt(-1) returns null when no item was hit, which clears the pressed state.
            pressedView = gp.getChildAt(index)
            updateChildren(pressedView, true, index)
            // True keeps the move and release events of this gesture coming to the listener.
            return true
        }
    }

    /**
     * Bounds are inclusive and in the parent's coordinates; a null receiver is never inside.
     */
    private fun View?.isTouchInside(x: Float, y: Float): Boolean {
        if (this == null) return false
        return x in left.toFloat()..right.toFloat() && y in top.toFloat()..bottom.toFloat()

    }
}
