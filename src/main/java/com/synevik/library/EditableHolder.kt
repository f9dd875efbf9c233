package com.synevik.library

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A message the customer may act on: a long press shows its details, a tap its menu when it has one. */
internal class EditableHolder(
    itemView: View,
    themeController: ThemeController,
    private val showContextMenu: Boolean,
    interactionListener: VideoSearchView
) : MessageViewHolder(itemView, themeController, false, interactionListener) {
    /** Colours are read from the theme controller each time the message is bound. */
    override fun onThemeChanged(themeController: ThemeController) {}

    override fun onMessageTap(message: ChatMessage?) {
        if (showContextMenu) onMessageClick()
    }
}

/** A text row: its message's text in the bubble, with no menu. */
internal class SimpleHolder(itemView: View, val themeController: ThemeController) : RecyclerView.ViewHolder(itemView) {
    fun bind(message: ChatMessage) {
        itemView.findViewById<TextView>(R.id.hc_text_group_chat_time).text = message.text
    }
}
