/*
 * Shows a small popup with an optional icon and text that fades in and hides itself after
 * hideDelay milliseconds. Timing runs through one main-looper Handler and one shared hideRunnable:
 * show restarts the timer, and hide clears it. A tap runs the optional callback given to the
 * latest show and then hides the popup. Colours come from the setters, and the card background
 * comes from the theme callback.
 */
package com.synevik.library.utils.cancel_popup

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.synevik.library.getColorCompat
import com.synevik.library.toPixels
import com.synevik.library.R
import com.synevik.library.ThemeController
import com.synevik.library.fadeIn
import com.synevik.library.fadeOutAndGone
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class HcBottomPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeChangeListener {

    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hide() }

    /**
     * Read on each show call, so a new value takes effect on the next show.
     */
    var hideDelay = 2000L

    private val popupLayout = LayoutInflater.from(context)
        .inflate(R.layout.layout_hc_popup, this)

    /**
     * Each access looks the view up again inside the inflated layout.
     */
    private val iconView: ImageView
        get() = popupLayout.findViewById(R.id.image)

    private val textView: TextView
        get() = popupLayout.findViewById(R.id.text)

    init {
        // Starts hidden, and show fades it in.
        visibility = View.GONE
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /** The popup's card takes the chat area's background. */
    override fun onThemeChanged(themeController: ThemeController) {
        popupLayout.findViewById<HcOptRoundCardView>(R.id.data_container)
            .setCardBackgroundColor(themeController.getColor("chatArea.backgroundColor"))
    }

    fun setIconColor(@ColorInt color: Int) = popupLayout.findViewById<ImageView>(R.id.image)
        .setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))

    fun setIconColorRes(color: Int) = setIconColor(context.getColorCompat(color))

    fun setTextColor(@ColorInt color: Int) = popupLayout.findViewById<TextView>(R.id.text)
        .setTextColor(color)

    fun setTextColorRes(color: Int) = setTextColor(context.getColorCompat(color))

    fun show(
        image: Int? = null,
        text: CharSequence? = null,
        onTapCallback: (() -> Unit)? = null
    ) {
        popupLayout.findViewById<HcOptRoundCardView>(R.id.data_container).apply {
            // Corner radius is 10 converted by toPixels, applied on every show.
            setRadius(context.toPixels(10f).toFloat())
            applyRoundCorners()
        }
        // The listener is replaced on every show, so a tap runs only the latest callback.
        popupLayout.setOnClickListener {
            onTapCallback?.invoke()
            hide()
            handler.removeCallbacks(hideRunnable)
        }

        image?.let { iconView.setImageResource(it) }
        iconView.visibility = if (image != null) View.VISIBLE else View.GONE
        // When text is null the previous text stays, while a null image always hides the icon.
        text?.let { textView.text = it }

        fadeIn()
        // Cancelling first restarts the countdown: show at 0 ms and again at 1500 ms with a 2000
        // ms delay hides at 3500 ms.
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, hideDelay)
    }

    fun hide() {
        fadeOutAndGone()
        // With a null token this clears every pending post on this handler, including the
        // auto-hide.
        handler.removeCallbacksAndMessages(null)
    }

}
