/*
 * A search input widget that inflates a card holding an edit text, a left icon, a right icon and a
 * clear icon. Typing swaps the right icon and the clear icon with a shared pair of animators and
 * sends the text to a listener after a 500 ms pause, while focus changes and clicks go to optional
 * lambdas. Once attached to a RecyclerView, the scroll direction calls expand(), which slides the
 * whole view upward out of its own height and margins, or collapse(), which slides it back. The
 * expanded and animating flags make sure only one slide runs at a time. XML attributes are read
 * after the listeners are wired.
 */
package com.synevik.library.utils.views.search_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.synevik.library.DebouncedActionWatcher
import com.synevik.library.R
import com.synevik.library.ScrollDirectionListener
import com.synevik.library.SearchFieldBinding
import com.synevik.library.dpToPx
import com.synevik.library.toPixels

class SearchFieldView : FrameLayout {
    /**
     * Runs after the super constructor and before any constructor body, so initListeners and
     * applyAttributes can already reach the child views.
     */
    private var binding: SearchFieldBinding = SearchFieldBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Remembers which icon is currently swapped in, so the swap animation is not restarted for a
     * state that is already shown.
     */
    private var clearButtonVisible = false
    /**
     * True once the upward slide has finished or been cancelled, and false again after the slide
     * back.
     */
    private var expanded = false
    /**
     * While true, expand() and collapse() do nothing. Calls made during a slide are dropped, not
     * queued.
     */
    private var animating = false
    /**
     * One pair of animators is shared by both swap directions and retargeted each time by
     * swapAnimationTargets.
     */
    private val outAnimator = AnimatorInflater.loadAnimator(context, R.animator.out_animation)
    private val inAnimator = AnimatorInflater.loadAnimator(context, R.animator.in_animation)
    /**
     * Set by the iconsVisible attribute: 0 shows only the left icon, 1 only the right, 2 both.
     * getIcon picks the left icon only for 0.
     */
    var iconsVisibilityType: Int = 2
    private var onHiddenCallback: (() -> Unit)? = null

    var onLeftIconClick: (() -> Unit)? = null
        set(value) {
            // Only a non-null value is installed as the icon's click listener. The dispatch helper
            // ignores the view it is given.
            if (value != null) binding.iconLeft.setOnClickListener { dispatchLeftClick(f = value, v = it) }
            field = value
        }
    private fun dispatchLeftClick(f: () -> Unit, v: View) = f()

    var onRightIconClick: (() -> Unit)? = null
        set(value) {
            if (value != null) binding.iconRight.setOnClickListener { dispatchRightClick(f = value, v = it) }
            field = value
        }
    private fun dispatchRightClick(f: () -> Unit, v: View) = f()

    /**
     * Invoked by handleClearClick before the text is cleared, so it still sees the old text.
     */
    var onClearIconClick: (() -> Unit)? = null

    /**
     * Receives the debounced text, including the empty string after clearing.
     */
    var afterTextChangedListener: ((text: String) -> Unit)? = null
    var onFocusChangedListener: ((isFocused: Boolean) -> Unit)? = null
    var onInputClickListener: (() -> Unit)? = null

    var editorActionListener: TextView.OnEditorActionListener? = null
        set(value) {
            if (value != null) binding.searchText.setOnEditorActionListener(value)
            field = value
        }

    /**
     * Setting this goes through setText, so both text watchers fire just as they do for typing.
     */
    var text: String?
        get() = binding.searchText.text?.toString()
        set(value) = setTextStr(value)

    constructor(context: Context): super(context) {
        initListeners()
    }

    /**
     * Listeners are installed before attributes are applied, so text set from XML already passes
     * through the watchers.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initListeners()
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initListeners()
        applyAttributes(attrs)
    }

    private fun initListeners() {
        binding.iconClear.setOnClickListener(this::handleClearClick)
        // Defaults that applyAttributes may overwrite with imeOptions or inputType from XML.
        binding.searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.searchText.inputType = InputType.TYPE_CLASS_TEXT
        binding.searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The clear icon is shown only while the field has focus and holds non-whitespace
            // text.
            override fun afterTextChanged(s: Editable?) = setClearButtonVisible(visible = binding.searchText.hasFocus() && s != null && !s.isBlank())
        })
        // Fires after 500 ms without further changes. For example, typing "ab" reports nothing,
        // "abc" reports "abc", and clearing to "" reports "".
        binding.searchText.addTextChangedListener(DebouncedActionWatcher(500L) {
            val newText = binding.searchText.text.toString()
            // One or two characters are not reported
            if (newText.length !in 1..2) afterTextChangedListener?.invoke(newText)
        })
        binding.searchText.setOnFocusChangeListener { v, hasFocus -> handleFocusChange(v, hasFocus) }
        binding.cardView.setOnClickListener(this::handleInputClick)
    }

    private fun getIcon() = if (iconsVisibilityType == 0) binding.iconLeft else binding.iconRight

    private fun setClearButtonVisible(visible: Boolean) {
        // Returns early only for the exact combination TEXT plus TEXT_VARIATION_PASSWORD. Other
        // input types still get the swap.
        if (clearButtonVisible == visible || binding.searchText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) return
        clearButtonVisible = visible
        // When visible is true, the right icon animates out and the clear icon animates in. When
        // it is false, the reverse happens.
        swapAnimationTargets(visible, binding.iconClear, binding.iconRight)
    }

    private fun setHintStr(hint: String?) = binding.searchText.setHint(hint)

    private fun setTextStr(text: String?) = binding.searchText.setText(text)

    override fun clearFocus() {
        super.clearFocus()
        // The edit text holds the focus, so it must be cleared as well for the focus listener to
        // report false.
        binding.searchText.clearFocus()
    }

    fun expand() {
        if (!expanded && !animating) {
            animating = true
            // The interrupted flag is ignored, so a cancelled slide still marks the view as
            // expanded.
            animateExpand(view = this, animDuration = 175L) { interrupted ->
                expanded = true
                animating = false
                // Runs only after the slide out of sight finishes or is cancelled, not when
                // expand() is called.
                onHiddenCallback?.invoke()
            }
        }
    }

    fun collapse() {
        if (expanded && !animating) {
            animating = true
            // As with expand, cancellation still leaves expanded set to false.
            animateCollapse(view = this, animDuration = 175L) { interrupted ->
                expanded = false
                animating = false
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach and changes this view's own layout params in place.
        updateMarginsToInput()
    }

    fun setHint(hint: String?) = setHintStr(hint)

    fun setHint(@StringRes hint: Int) = setHintStr(context.getString(hint))

    fun setHintColor(@ColorInt color: Int) = binding.searchText.setHintTextColor(color)

    /**
     * The target icon depends on iconsVisibilityType at call time. A resource id of -1 hides the
     * icon.
     */
    fun setIcon(@DrawableRes iconSrc: Int) = with(getIcon()) icon@{
        setImageResource(iconSrc)
        visibility = if (iconSrc == -1) View.GONE else View.VISIBLE
    }

    fun setIconClearTint(@ColorInt color: Int) = binding.iconClear.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))

    fun setIconLeft(@DrawableRes iconSrc: Int) = with(binding.iconLeft) icon@{
        setImageResource(iconSrc)
        visibility = if (iconSrc == -1) View.GONE else View.VISIBLE
    }

    fun setIconLeftTint(@ColorInt color: Int) = binding.iconLeft.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))

    fun setIconRight(@DrawableRes iconSrc: Int) = with(binding.iconRight) icon@{
        setImageResource(iconSrc)
        visibility = if (iconSrc == -1) View.GONE else View.VISIBLE
    }

    fun setIconRightTint(@ColorInt color: Int) = binding.iconRight.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))

    /**
     * Tints the same icon that setIcon targets, chosen by getIcon.
     */
    fun setIconTint(@ColorInt color: Int) = getIcon().setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))

    fun setInputBackgroundColor(@ColorInt color: Int) = binding.cardView.setCardBackgroundColor(color)

    fun setTextColor(@ColorInt color: Int) = binding.searchText.setTextColor(color)

    fun clearText() {
        // Clearing fires the text watchers, which hide the clear icon and, after the debounce,
        // report "".
        binding.searchText.text?.clear()
    }

    fun attachToRecyclerView(recyclerView: RecyclerView, hiddenCallback: (() -> Unit)? = null) {
        onHiddenCallback = hiddenCallback
        // 50 is converted with toPixels and used as the scroll distance ScrollDirectionListener
        // needs before it reports a direction.
        val dyThreshold = context.toPixels(50f).toFloat()
        // Scrolling down calls expand and hides the field. Any other direction calls collapse and
        // brings it back.
        val onDirectionChanged = ScrollDirectionListener(dyThreshold) { handleScrollVisibility(goingDown = it) }
        // Each call adds another scroll listener, but only the latest hiddenCallback is kept.
        recyclerView.addOnScrollListener(onDirectionChanged)
    }

    fun handleScrollVisibility(goingDown: Boolean) {
        if (goingDown) expand()
        else collapse()
    }

    /**
     * Reduces this view's margins by the margins of the input card, never below zero.
     */
    private fun updateMarginsToInput() {
        // Throws ClassCastException if the parent gives this view params without margins. For
        // example, a container start margin of 16 with a card start margin of 8 becomes 8, and
        // with a card margin of 20 it becomes 0.
        val container = this.layoutParams as ViewGroup.MarginLayoutParams
        // LayoutParams here resolves to FrameLayout.LayoutParams, the type of the card's params
        // inside this FrameLayout.
        val input = binding.cardView.layoutParams as LayoutParams
        val marginStart = (container.marginStart - input.marginStart).coerceAtLeast(0)
        val marginEnd = (container.marginEnd - input.marginEnd).coerceAtLeast(0)
        val marginTop = (container.topMargin - input.topMargin).coerceAtLeast(0)
        val marginBottom = (container.bottomMargin - input.bottomMargin).coerceAtLeast(0)
        container.setMargins(marginStart, marginTop, marginEnd, marginBottom)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        context?.obtainStyledAttributes(attrs, R.styleable.SearchFieldView)?.apply {
            val size = indexCount
            // Only attributes actually set in XML are visited, in the order getIndex returns them.
            if (size > 0) for (i in 0 until size) {
                val index = getIndex(i)
                when (index) {
                    R.styleable.SearchFieldView_android_hint -> setHintStr(getString(index))
                    // A missing resource falls back to -1, which hides the icon.
                    R.styleable.SearchFieldView_srcCompat -> setIcon(iconSrc = getResourceId(index, -1))
                    R.styleable.SearchFieldView_iconLeft -> setIconLeft(iconSrc = getResourceId(index, -1))
                    R.styleable.SearchFieldView_iconRight -> setIconRight(iconSrc = getResourceId(index, -1))
                    R.styleable.SearchFieldView_android_text -> setTextStr(getString(index))
                    R.styleable.SearchFieldView_android_imeOptions -> binding.searchText.imeOptions = getInt(index, EditorInfo.IME_ACTION_SEARCH)
                    // The tint is read as a color resource id, with darker_gray as the fallback,
                    // and applied to the icon getIcon picks.
                    R.styleable.SearchFieldView_android_tint -> setIconTint(ResourcesCompat.getColor(context.resources, getResourceId(index, android.R.color.darker_gray), null))
                    R.styleable.SearchFieldView_android_textColor -> setTextColor(getColor(index, Color.GRAY))
                    R.styleable.SearchFieldView_hintColorStateFocused -> setHintColor(getColor(index, Color.GRAY))
                    R.styleable.SearchFieldView_iconsVisible -> getInt(index, 2).let { type ->
                        iconsVisibilityType = type
                        // Types 1 and 2 show the right icon, and types 0 and 2 show the left one.
                        // Any other value hides both.
                        binding.iconRight.visibility = if (type == 1 || type == 2) View.VISIBLE else View.GONE
                        binding.iconLeft.visibility = if (type == 0 || type == 2) View.VISIBLE else View.GONE
                    }
                    R.styleable.SearchFieldView_android_maxLines -> binding.searchText.maxLines = getInt(index, 1)
                    R.styleable.SearchFieldView_android_inputType -> binding.searchText.inputType = getInt(index, 0)
                    R.styleable.SearchFieldView_android_maxLength -> getInt(index, -1).let { maxLength ->
                        if (maxLength >= 0) binding.searchText.apply { filters = arrayOf(InputFilter.LengthFilter(maxLength)) }
                    }
                    // Only value 1 changes the font. Other values keep the default typeface.
                    R.styleable.SearchFieldView_fieldType -> when (getInt(index, 0)) {
                        1 -> binding.searchText.typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
                    }
                }
            }
            // Returns the TypedArray for reuse. No attribute may be read after this call.
            recycle()
        }
    }

    private fun animateExpand(view: View, animDuration: Long, action: ((Boolean) -> Unit)?) {
        val start = 0f
        // The view moves up by its height plus its vertical margins. For example, a height of 56
        // with margins 8 and 8 gives -72. Missing margin params count as 0.
        val end = -view.height.toFloat() - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
            ?: 0) - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val animator = ObjectAnimator.ofFloat(view, "translationY", start, end)
        animator.duration = animDuration
        animator.addListener(ExpandAnimatorListener(action))
        animator.start()
    }

    private fun animateCollapse(view: View, animDuration: Long, action: ((Boolean) -> Unit)?) {
        // The start value is computed, not read, so the view jumps to the fully hidden offset
        // before sliding back to 0.
        val start = -view.height.toFloat() - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
            ?: 0) - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val end = 0f
        val animator = ObjectAnimator.ofFloat(view, "translationY", start, end)
        animator.duration = animDuration
        animator.addListener(CollapseAnimatorListener(action))
        animator.start()
    }

    /**
     * When expand is true, collapseLayout animates out and expandLayout animates in. Otherwise the
     * roles swap.
     */
    private fun swapAnimationTargets(expand: Boolean, expandLayout: View, collapseLayout: View) {
        if (!expand) {
            outAnimator.setTarget(expandLayout)
            inAnimator.setTarget(collapseLayout)
        } else {
            outAnimator.setTarget(collapseLayout)
            inAnimator.setTarget(expandLayout)
        }
        outAnimator.start()
        inAnimator.start()
    }

    private fun handleClearClick(view: View) {
        onClearIconClick?.invoke()
        clearText()
    }

    private fun handleInputClick(view: View) = onInputClickListener?.invoke()

    private fun handleFocusChange(view: View, hasFocus: Boolean) {
        // Unlike the text watcher, this checks for empty text, not blank text.
        val clearVisible = hasFocus && binding.searchText.text?.isNotEmpty() == true
        setClearButtonVisible(visible = clearVisible)
        onFocusChangedListener?.invoke(hasFocus)
    }

    /**
     * Passes true on cancel and false on end. Animator reports end after a cancel too, so a
     * cancelled slide calls action twice.
     */
    private class ExpandAnimatorListener(private val action: ((Boolean) -> Unit)?) : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            action?.invoke(true)
        }

        override fun onAnimationEnd(animation: Animator) {
            action?.invoke(false)
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Same contract as ExpandAnimatorListener: true on cancel, then false on the end that follows.
     */
    private class CollapseAnimatorListener(private val action: ((Boolean) -> Unit)?) : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            action?.invoke(true)
        }

        override fun onAnimationEnd(animation: Animator) {
            action?.invoke(false)
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    companion object
}
