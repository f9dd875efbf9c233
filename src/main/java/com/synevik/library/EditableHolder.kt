package com.synevik.library

import android.view.View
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

/** A row that only shows what it holds, such as a system line. */
internal class SimpleHolder(itemView: View, val themeController: ThemeController) : RecyclerView.ViewHolder(itemView)
