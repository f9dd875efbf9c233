/*
 * A no-argument action that calls hideKeyboard on the toolbar view's context, then closeChat on
 * the chat fragment, in that order.
 */
package com.synevik.library

import com.synevik.library.utils.views.toolbar.HCToolbarView

internal class ToolbarCloseAction(
    private val view: HCToolbarView,
    private val chat: ChatFragment
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        view.context.hideKeyboard()
        chat.closeChat()
    }
    
}
