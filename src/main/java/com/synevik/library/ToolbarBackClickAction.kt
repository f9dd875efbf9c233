package com.synevik.library

import com.synevik.library.utils.views.toolbar.HCToolbarView

internal class ToolbarBackClickAction(
    private val view: HCToolbarView,
    private val chat: ChatFragment
) : () -> Unit? {

    // Yields null when no back handler is set
    override fun invoke(): Unit? {
        // The keyboard is hidden before the back handler runs, so it closes even when no handler
        // is set.
        view.context.hideKeyboard()
        return chat.backHandler?.onBackClicked()
    }
}
