/*
 * A frame layout that follows the soft keyboard. It starts hidden, becomes visible at the reported
 * keyboard height when KeyboardObserver reports the keyboard open, and hides when it closes.
 * Attaching to a window starts observing from the root view, and detaching stops it. The height
 * never drops below 250dp, and the last applied height is remembered for calls that pass no
 * positive height.
 */
package com.synevik.library

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import java.lang.ref.WeakReference

open class KeyboardAwareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * When false, keyboard callbacks are ignored and visibility is left to show and hide.
     */
    var attachedToKeyboardEvents: Boolean = true

    private var savedHeight: Int? = null
    private var keyboardObserver: KeyboardObserver? = null

    private fun getDefaultHeight(): Int {
        return context.dpToPx(250)
    }

    init {
        if (layoutParams == null) {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeight())
        }
        visibility = GONE
        setNewHeight(getDefaultHeight())
    }

    private fun setNewHeight(keyboardHeight: Int) {
        // Example: keyboardHeight 0 with savedHeight 800 gives 800. With nothing saved it falls
        // back to 250dp, and the floor below lifts any smaller value.
        var height = keyboardHeight.takeIf { it > 0 } ?: (savedHeight ?: context.dpToPx(250))
        height = height.coerceAtLeast(context.dpToPx(250))
        // this.height is the laid-out height, which is 0 before layout, so early calls still write
        // the params.
        if (this.height == height) return
        val params = layoutParams
        params.height = height
        // Reassigning layoutParams is what makes the view request a new layout with the changed
        // height.
        layoutParams = params
        savedHeight = height
    }

    fun stopObserving() {
        keyboardObserver?.stop()
        keyboardObserver = null
    }

    fun hide() {
        visibility = GONE
    }

    val isDisplayed: Boolean
        get() = visibility == VISIBLE

    fun show() {
        visibility = VISIBLE
        // Passing the current height keeps the view's size. If it is still 0, the saved or default
        // height is used.
        setNewHeight(height)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val rootView = rootView
        setRoot(rootView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopObserving()
    }

    /**
     * The observer holds the root only weakly. start() is posted so it runs later on the view's
     * message queue rather than during attach.
     */
    fun setRoot(chatRootLayout: View) {
        keyboardObserver = KeyboardObserver(
            context,
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager,
            WeakReference<View>(chatRootLayout),
            object : KeyboardObserver.Listener {
                override fun onKeyboardChanged(keyboardHeight: Int, keyboardOpen: Boolean, isLandscape: Boolean) {
                    if (!this@KeyboardAwareView.attachedToKeyboardEvents) {
                        return
                    }
                    Logger.log("UnderKeyboardView", "keyboardHeight: $keyboardHeight, keyboardOpen: $keyboardOpen, isLandscape: $isLandscape")
                    // A closed keyboard only hides the view and leaves savedHeight for the next
                    // open or show.
                    this@KeyboardAwareView.visibility = if (keyboardOpen) VISIBLE else GONE
                    if (keyboardOpen) setNewHeight(keyboardHeight)
                }
            }
        ).apply { post { start() } }
    }
}
