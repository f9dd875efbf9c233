/*
 * Keyboard-aware panel that shows a number pad or a date picker, chosen by a bot parameter type,
 * and forwards the input to a Listener. showContentForType shows the panel if needed, colours it
 * from the cached theme, clears it and adds one child. The container is itself the listener for
 * both child views and turns their callbacks into Listener calls. The theme must be delivered
 * through onThemeChanged before content is built for the child to receive it.
 */
package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.synevik.library.ChatMessage.BotParameters.ParameterType
import com.synevik.library.DatePickerView
import com.synevik.library.KeyboardAwareView
import com.synevik.library.Logger
import com.synevik.library.NumericKeyboardView
import com.synevik.library.ThemeController

internal class UnderKeyboardAdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : KeyboardAwareView(context, attributeSet), ThemeController.ThemeChangeListener,
    DatePickerView.DatePickerListener, NumericKeyboardView.NumericKeyboardListener {

    interface Listener {
        fun onTextEntered(message: String)
        fun onBackspaceEntered()
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    private var themeController: ThemeController? = null
    var listener: Listener? = null

    private fun showDatePicker() {
        DatePickerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setOnDateSelectedListener(this@UnderKeyboardAdditionalChatContainer)
            (themeController)?.let { onThemeChanged(it) }

            this@UnderKeyboardAdditionalChatContainer.addView(this)
        }
    }

    override fun onThemeChanged(themeController: ThemeController) {
        this.themeController = themeController
    }

    fun clearContent() {
        Logger.log("ChatWarden", "under keyboard clear")
        removeAllViews()
    }

    fun showContentForType(type: ParameterType) {
        Logger.log("ChatWarden", "under keyboard ${type.name}")

        // The panel is shown only if it isn't already displayed, so repeated calls don't show it
        // twice.
        if (!isDisplayed) {
            show()
        }

        themeController?.let {
            setBackgroundColor(it.getColor("chatArea.backgroundColor"))
        }

        // Children are cleared before the type is checked, so an unsupported type leaves the panel
        // visible but empty.
        removeAllViews()
        when (type) {
            ParameterType.INT ->
                showNumberPad(false)

            ParameterType.FLOAT ->
                showNumberPad(true)

            ParameterType.DATE ->
                showDatePicker()

            else -> return
        }
    }

    private fun showNumberPad(isFloat: Boolean) {
        NumericKeyboardView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The decimal dot is visible only for FLOAT parameters, so INT input cannot contain a
            // dot.
            setDotVisible(isFloat)
            setListener(this@UnderKeyboardAdditionalChatContainer)
            (themeController)?.let { onThemeChanged(it) }

            this@UnderKeyboardAdditionalChatContainer.addView(this)
        }
    }

    /**
     * Each key press is forwarded as its own string, so the receiver must build the full value
     * from the pieces.
     */
    override fun onDigit(digit: String) {
        listener?.onTextEntered(digit)
    }

    override fun onBackspace() {
        listener?.onBackspaceEntered()
    }

    override fun onDateSelected(year: Int, month: Int, day: Int) {
        listener?.onDateSelected(year, month, day)
    }

}
