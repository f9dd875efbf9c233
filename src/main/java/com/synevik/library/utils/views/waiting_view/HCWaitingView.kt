package com.synevik.library.utils.views.waiting_view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView

/**
 * The screen shown while the chat gets ready: a loading indicator in the middle, running while
 * the view is attached.
 */
class HCWaitingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val indicator = AVLoadingIndicatorView(context).also {
        // The indicator is 48 dp wide and 16 dp tall. Width / 6 and height / 2 then both give an 8
        // dp dot radius.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(it, LayoutParams(size, size / 3, Gravity.CENTER))
    }

    /** Paints the indicator in the theme's main colour. */
    fun setTheme(theme: HCTheme) {
        indicator.setIndicatorColor(ContextCompat.getColor(context, theme.mainColor))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The indicator is started on attach and stopped on detach, so it runs only while the view
        // is on screen.
        indicator.show()
    }

    override fun onDetachedFromWindow() {
        indicator.reset()
        super.onDetachedFromWindow()
    }
}
