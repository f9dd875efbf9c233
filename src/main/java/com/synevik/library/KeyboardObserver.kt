package com.synevik.library

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import java.lang.ref.WeakReference

/**
 * Watches the layouts of a root view and reports the soft keyboard's height: the part of the
 * screen that the window's visible frame no longer covers.
 */
internal class KeyboardObserver(
    private val context: Context,
    private val windowManager: WindowManager,
    private val root: WeakReference<View>,
    private val listener: Listener
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onKeyboardChanged(keyboardHeight: Int, keyboardOpen: Boolean, isLandscape: Boolean)
    }

    /**
     * This starts at -1, which no height reaches after the clamp, so the first layout always
     * reports.
     */
    private var lastHeight = -1

    fun start() {
        root.get()?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    fun stop() {
        root.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val view = root.get() ?: return
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        // For example, a 2400 px screen with the frame ending at 1500 gives 900. A frame below the
        // real height clamps to 0.
        val height = (metrics.heightPixels - frame.bottom).coerceAtLeast(0)
        if (height == lastHeight) return
        lastHeight = height
        // Less than a seventh of the screen is taken to be the navigation bar, not a keyboard.
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // At 2400 px the limit is 342, so 900 counts as open and a 126 px bar does not.
        listener.onKeyboardChanged(height, height > metrics.heightPixels / 7, isLandscape)
    }
}
