package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.widget.FrameLayout
import androidx.emoji.widget.EmojiTextView
import com.synevik.library.utils.views.messages.HcMessageView

/**
 * One text part of a message: markdown text in the colours of its style; a long press is a tap on
 * the message.
 */
internal class TextPartView(
    context: Context,
    typeface: Typeface?,
    private val style: ViewStyle,
    private val listener: HcMessageView.TextListener?
) : FrameLayout(context) {

    val textView = EmojiTextView(context).apply {
        // A null typeface keeps the view's default one.
        if (typeface != null) this.typeface = typeface
        setTextColor(style.textColor)
        setLinkTextColor(style.primaryColor)
        // Without this, links in the text would not respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
        // Returning true consumes the long press, so nothing else handles it after the tap is
        // passed on.
        setOnLongClickListener {
            listener?.onTap()
            true
        }
    }

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Both the text and this frame must measure again when the text changes.
     */
    fun updateLayout() {
        textView.requestLayout()
        requestLayout()
    }
}
