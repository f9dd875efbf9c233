/*
 * Shows a code snippet in an inflated text view that sits inside this frame. The bubble and text
 * colour come from the theme controller and depend on the author flag. A long press is passed to
 * the text listener.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.synevik.library.utils.views.messages.HcMessageView

internal class CodeMessageView(
    context: Context,
    private val typeface: Typeface?,
    private val listener: HcMessageView.TextListener?
) : FrameLayout(context), ThemeController.ThemeChangeListener {

    var author = false
    private val binding: PartCodeBinding
    init {
        binding = PartCodeBinding.inflate(LayoutInflater.from(context), this)
        initListeners()
    }

    override fun onThemeChanged(themeController: ThemeController) {
        themeController.apply {
            binding.chatMessage.apply {
                // author picks the sender-side styling, but changing it restyles nothing until
                // onThemeChanged runs again.
                background = getBubbleDrawable(author)
                setTextColor(getMessageColors(author).colorText)
            }
        }
    }

    fun setCode(code: String) {
        binding.chatMessage.text = code
    }

    private fun initListeners() {
        binding.chatMessage.apply {
            // Only replaces the font when the text view already has one set
            if (this.typeface != null) typeface = this@CodeMessageView.typeface
            setOnLongClickListener {
                listener?.onTap()
                // The long press is consumed even when no listener is set.
                true
            }
        }
    }
}
