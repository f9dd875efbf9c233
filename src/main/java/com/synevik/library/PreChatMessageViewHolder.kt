/*
 * Colors a pre-chat message row, both its card background and its text, from the pre-chat part of
 * the theme, resolving each color through resolveColor on the row view. The colors are read at
 * each bindTheme call.
 */
package com.synevik.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCPreChatTheme
import com.synevik.library.core.options.design.HCTheme

class PreChatMessageViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {
    private val binding = WelcomeMessageBinding.bind(itemView)

    fun bindTheme() {
        val preChatTheme: HCPreChatTheme = theme.preChatTheme
        with(binding) {
            cardView.setCardBackgroundColor(itemView.resolveColor(preChatTheme.messageBackgroundColor))
            welcomeMessage.setTextColor(itemView.resolveColor(preChatTheme.messageTextColor))
        }
    }
}
