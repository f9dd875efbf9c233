/*
 * RecyclerView holder that shows a chat message as one line of system text. ChatMessageFormatter
 * builds the text from the message, the current user's id and the author, which is looked up
 * through the listener.
 */
package com.synevik.library

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

internal class ComposerHolder(
    root: View,
    private val themeController: ThemeController,
    private val listener: MessageListListener
) : RecyclerView.ViewHolder(root) {

    private val dateText: TextView = root.findViewById(R.id.hc_date_text)

    fun bind(chatMessage: ChatMessage) {
        dateText.typeface =
            ResourcesCompat.getFont(itemView.context, R.font.open_sans_regular)


        // The text depends on the current user's id and on the sender. With no current user, null
        // is passed.
        dateText.text = ChatMessageFormatter.formatMessage(
            itemView.context,
            chatMessage,
            listener.getCurrentUser()?.id,
            listener.getUserById(chatMessage.authorId)
        )

        applySystemColor()
    }

    private fun applySystemColor() {
        // Read from the theme on every bind, so a reused holder picks up the current colour.
        val systemColor = themeController.getColor("chatArea.systemMessageColor")
        dateText.setTextColor(systemColor)
    }
}
