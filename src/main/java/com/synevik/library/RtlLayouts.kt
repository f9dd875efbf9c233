/*
 * Chooses the layout resource for a chat list item from its ItemType. Loading and system items
 * always get fixed layouts. For messages, isSupport swaps which of the two bubble layouts agent
 * and customer messages use. getLayoutForType ignores isSupport.
 */
package com.synevik.library

import androidx.annotation.LayoutRes

internal class RtlLayouts(private val isSupport: Boolean) {

    fun getLayoutForType(type: ItemType): Int = when {
        type.isLoading() -> R.layout.item_hc_progress
        type.isSystem() -> R.layout.item_hc_msg_system
        else -> R.layout.layout_hc_msg_text
    }

    @LayoutRes
    fun getLayoutForMessage(type: ItemType): Int = when {
        type.isLoading() -> R.layout.item_hc_progress
        type.isAgentMessage() -> getMessageLayout(true)
        type.isCustomerMessage() -> getMessageLayout(false)
        else -> R.layout.item_hc_msg_system
    }

    @LayoutRes
    fun getMessageLayout(isAgentMessage: Boolean): Int {
        return if (!isAgentMessage) {
            if (isSupport) R.layout.item_hc_msg_me else R.layout.item_hc_msg_othr
        } else {
            if (isSupport) R.layout.item_hc_msg_othr else R.layout.item_hc_msg_me
        }
    }

}
