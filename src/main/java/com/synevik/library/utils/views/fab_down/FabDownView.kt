/*
 * Scroll-to-bottom button with a numeric badge that slides vertically in and out of view.
 * attachToRecyclerView connects it to a list: a threshold listener shows or hides it, and the
 * badge is cleared once the list cannot scroll further down. visibilityState marks a running
 * animation, so a repeated show or hide is ignored while the same animation is running. Colors
 * come from onThemeChanged or direct applyColors calls. In edit mode every constructor makes the
 * view visible with sample colors and a badge of 100.
 */
package com.synevik.library.utils.views.fab_down

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.HcColorUtils
import com.synevik.library.dpToPx
import com.synevik.library.FabDownBinding
import com.synevik.library.ScrollThresholdListener
import com.synevik.library.ThemeController
import top.defaults.drawabletoolbox.DrawableBuilder

internal class FabDownView : LinearLayout, ThemeController.ThemeChangeListener {
    // -1 while hiding, 1 while showing, 0 when no animation runs
    private var visibilityState: Int = 0
    /**
     * Running total. addNumber adds to it, while setNumber replaces it.
     */
    private var badgeCount: Int = 0
    private val isHidden: Boolean
        private get() = visibilityState == -1
    private val isShowing: Boolean
        /**
         * The expression evaluates to 1, the showing state.
         */
        private get() = visibilityState == 0 + 1
    /**
     * Set to true when a show animation finishes and to false when a hide animation finishes.
     */
    private var shown: Boolean = false
    private var onHideListener: (() -> Unit)? = null
    /**
     * Assigned first in every constructor, before any method touches the inner views.
     */
    private lateinit var binding: FabDownBinding

    constructor(context: Context) : super(context) {
        binding = FabDownBinding.inflate(LayoutInflater.from(context), this, true)

        // Outside edit mode the view starts GONE, so the first show() passes its visibility check.
        visibility = if (isInEditMode) VISIBLE else GONE
        if (isInEditMode) {
            applyColors(Color.BLUE, Color.WHITE)
            setIconColor(Color.WHITE)
            setNumber(100)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = FabDownBinding.inflate(LayoutInflater.from(context), this, true)

        visibility = if (isInEditMode) VISIBLE else GONE
        if (isInEditMode) {
            applyColors(Color.BLUE, Color.WHITE)
            setIconColor(Color.WHITE)
            setNumber(100)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context, attrs, defStyleAttrs
    ) {
        binding = FabDownBinding.inflate(LayoutInflater.from(context), this, true)

        visibility = if (isInEditMode) VISIBLE else GONE
        if (isInEditMode) {
            applyColors(Color.BLUE, Color.WHITE)
            setIconColor(Color.WHITE)
            setNumber(100)
        }
    }

    @RequiresApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int, defStylesRes: Int) : super(
        context, attrs, defStyleAttrs, defStylesRes
    ) {
        binding = FabDownBinding.inflate(LayoutInflater.from(context), this, true)
        visibility = if (isInEditMode) VISIBLE else GONE
        if (isInEditMode) {
            applyColors(Color.BLUE, Color.WHITE)
            setIconColor(Color.WHITE)
            setNumber(100)
        }
    }

    /**
     * Start offset for the slide-in. A completed hide leaves translationY at the view height, so
     * the slide starts from there. With no positive offset it starts from the full height, for
     * example 48 px below for a 48 px tall view.
     */
    private val targetTransactionY: Float
        private get() = if (translationY > 0) {
            translationY
        } else {
            height.toFloat()
        }

    fun show() {
        // During a hide the view is still VISIBLE, so a show() issued mid-hide returns here.
        if (visibility == VISIBLE || isShowing) {
            return
        }
        visibility = VISIBLE
        visibilityState = 1
        // The animation runs for 175 ms. Its callback ignores the cancelled flag and resets the
        // state either way.
        animateIn(this, 175) {
            shown = true
            visibilityState = 0
        }
    }

    fun setIconColor(color: Int) {
        binding.fabButton.setColorFilter(color)
    }

    fun setNumber(value: Int) {
        badgeCount = value
        // The badge is hidden for zero or negative counts but still receives the text.
        binding.fabBatch.visibility = if (badgeCount > 0) VISIBLE else GONE
        binding.fabBatch.text = value.toString()
    }

    /**
     * Clicks go to the inner button, not to this layout.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        binding.fabButton.setOnClickListener(listener)
    }

    /**
     * The badge gets a rounded 10 dp background in the button color. Its text color is derived
     * from that background.
     */
    fun applyColors(backgroundColor: Int = Color.WHITE, iconColor: Int = Color.WHITE) {
        binding.fabButton.background = createBackground(backgroundColor, iconColor)
        val batchBackground = DrawableBuilder()
            .rectangle()
            .cornerRadius(context.dpToPx(10))
            .solidColor(backgroundColor)
            .build()
        binding.fabBatch.background = batchBackground
        binding.fabBatch.setTextColor(HcColorUtils.getTextColorOf(backgroundColor))
    }

    override fun onThemeChanged(themeController: ThemeController) {
        // The outgoing bubble color is used when a custom main color is active, and the
        // button-specific color otherwise. The icon takes the chat background color.
        val backgroundColor = if (themeController.isCustomMainColorUsed()) {
            themeController.getColor("chatArea.outcomingBubbleColor")
        } else {
            themeController.getColor("chatArea.fabDownBackgroundColor")
        }
        val iconColor = themeController.getColor("chatArea.backgroundColor")
        applyColors(backgroundColor, iconColor)
        setIconColor(iconColor)
    }

    fun animateVisible(visible: Boolean) {
        if (visible) {
            this.show()
        } else {
            this.hide()
        }
    }

    /**
     * For example, a badge of 3 followed by addNumber(2) shows 5.
     */
    fun addNumber(count: Int) {
        badgeCount += count
        setNumber(badgeCount)
    }

    /**
     * Oval with a 2 dp stroke in the icon color at half alpha, plus a ripple in the fill color.
     */
    private fun createBackground(color: Int, iconColor: Int): Drawable? {
        val borderSize = context.dpToPx(2)
        return DrawableBuilder()
            .oval()
            .solidColor(color)
            .strokeColor(HcColorUtils.withAlphaFactor(iconColor, 0.5f))
            .ripple(true)
            .rippleColor(color)
            .strokeWidth(borderSize)
            .build()
    }

    /**
     * Forwards the end of the animation as false and a cancel as true. Android also calls
     * onAnimationEnd after a cancel, so the callback can run twice.
     */
    class ShowAnimatorListener constructor(private val callback: ((canceled: Boolean) -> Unit)?) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            callback?.invoke(false)
        }

        override fun onAnimationCancel(animation: Animator) {
            callback?.invoke(true)
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    class HideAnimatorListener constructor(private val callback: ((cancelled: Boolean) -> Unit)?) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            callback?.invoke(false)
        }

        override fun onAnimationCancel(animation: Animator) {
            callback?.invoke(true)
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun animateIn(view: View, duration: Long, callback: ((cancelled: Boolean) -> Unit)?) {
        // Slides from the computed offset up to the resting position.
        val animator = ObjectAnimator.ofFloat(view, "translationY", targetTransactionY, 0f)
        animator.duration = duration
        animator.addListener(ShowAnimatorListener(callback))
        animator.start()
    }

    private fun animateOut(view: View, duration: Long, callback: ((cancelled: Boolean) -> Unit)?) {
        // Always starts from 0, not from the current offset, and ends one view height down.
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat())
        animator.duration = duration
        animator.addListener(HideAnimatorListener(callback))
        animator.start()
    }

    fun attachToRecyclerView(rv: RecyclerView, onHideListener: (() -> Unit)? = null) {
        this.onHideListener = onHideListener

        // The 100 dp threshold is converted to pixels. The listener's Boolean result is passed to
        // animateVisible.
        val threshold = rv.context.dpToPx(100).toFloat()
        rv.addOnScrollListener(ScrollThresholdListener(threshold) { animateVisible(it) })
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) being false means the list is at its bottom, so the badge
                // is reset on any scroll-state change there.
                if (!recyclerView.canScrollVertically(1)) {
                    setNumber(0)
                }
            }
        })
    }

    fun hide() {
        // Returns when the view is not visible or a hide is already running.
        if (visibility != VISIBLE || isHidden) {
            return
        }
        visibilityState = -1
        // The callback sets GONE before notifying onHideListener, so the listener sees the view
        // already gone.
        animateOut(this, 175) {
            visibility = GONE
            shown = false
            visibilityState = 0
            onHideListener?.invoke()
        }
    }
}
