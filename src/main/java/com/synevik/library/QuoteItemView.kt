/*
 * Draws a quoted message as an indicator image beside a message view inflated from a layout.
 * Callers set author, typeface, width limit and text listener, then call setParts, which copies
 * those values into the message view at that moment. Changing a setting later has no effect on the
 * text until setParts runs again. Theme changes re-read the author flag to pick the block-quote
 * drawable.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.synevik.library.utils.views.messages.HcMessageView

internal class QuoteItemView(context: Context, attrs: AttributeSet? = null) :
        ConstraintLayout(context, attrs),
        ThemeController.ThemeChangeListener {

    private val indicator: ImageView
    private val messageView: HcMessageView

    private var author: Boolean = false
    @JvmField var typeface: Typeface? = null
    @JvmField var maxWidth: Int = 0
    @JvmField var maxWidthPercent = 2f / 3
    @JvmField var textListener: HcMessageView.TextListener? = null

    init {
        inflate(context, R.layout.layout_hc_quote_item, this)
        indicator = findViewById<ImageView>(R.id.quote_indicator)!!
        messageView = findViewById<HcMessageView>(R.id.text)!!
        setupListeners()
    }

    override fun onThemeChanged(themeController: ThemeController) {
        messageView.author = author
        messageView.onThemeChanged(themeController)
        indicator.setImageDrawable(themeController.getBlockQuoteDrawable(author))
    }

    fun getMaxWidthParent(): Int = maxWidth

    fun getMaxWidthPercent(): Float = maxWidthPercent

    fun getTextListener(): HcMessageView.TextListener? = textListener

    fun getTypeface(): Typeface? = typeface

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    /**
     * Maximum width available to the quote; the message text gets this width
     * minus the indicator and the spacing.
     */
    fun setMaxWidthParent(maxWidthParent: Int) {
        maxWidth = maxWidthParent
    }

    fun setMaxWidthPercent(maxWidthPercent: Float) {
        this.maxWidthPercent = maxWidthPercent
    }

    fun setTextListener(textListener: HcMessageView.TextListener?) {
        this.textListener = textListener
    }

    fun setParts(messageParts: List<MessageContent>?) {
        with(messageView) {
            setTextListener(this@QuoteItemView.textListener)
            setTypeface(this@QuoteItemView.typeface)
            // indicator.width is 0 before layout. With maxWidth 600 px and an unmeasured
            // indicator, the text gets 600 minus the large spacing.
            setMaxWidth(computeMaxWidth())
            // The message view is given a fixed 0.7, independent of this view's maxWidthPercent.
            setMaxWidthPercent(0.7f)
            setParts(messageParts)
        }
    }

    private fun computeMaxWidth(): Int {
        return maxWidth -
                indicator.width -
                context.resources.getDimensionPixelSize(R.dimen.hc_spacing_large)
    }

    private fun setupListeners() {

    }

}
