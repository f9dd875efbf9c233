package com.synevik.library

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.utils.views.messages.HcMessageView

/** A message the customer may act on: a long press shows its details, a tap its menu when it has one. */
internal class EditableHolder(
    itemView: View,
    themeController: ThemeController,
    private val showContextMenu: Boolean,
    interactionListener: MessageListListener
) : MessageViewHolder(itemView, themeController, false, interactionListener) {
    /** Colours are read from the theme controller each time the message is bound. */
    override fun onThemeChanged(themeController: ThemeController) {}

    /**
     * A tap opens the same menu as a long press, and only when showContextMenu is set.
     */
    override fun onMessageTap(message: ChatMessage?) {
        if (showContextMenu) onMessageLongClick()
    }

    /**
     * Nullable: layouts without this view skip the parts entirely.
     */
    private val parts: HcMessageView? = itemView.findViewById(R.id.hc_message_view)

    /** The bubble's parts hold the message's words and what follows them, such as video links. */
    override fun bind(message: ChatMessage, showTime: Boolean, position: BubblePosition) {
        super.bind(message, showTime, position)
        // Set on every bind because the holder is reused for other messages.
        parts?.textListener = partsListener
        parts?.setParts(message.contents)
    }

    private val partsListener = object : HcMessageView.TextListener {
        // Reads the bound message at tap time, not at bind time.
        override fun onTap() = onMessageTap(getMessage())
        // Only video previews are handled; every other kind of link or tap below is ignored.
        override fun onVideoRequest(url: String, callback: (VideoPreviewModel) -> Unit) = getListener().loadPreview(url, callback)
        override fun onLink(url: String) = Unit
        override fun onMediaLink(url: String, attachment: AttachmentMeta?) = Unit
        override fun onVideoPreview(videoPreview: VideoPreviewModel) = Unit
        override fun onArticle(article: ChatMessage.Article) = Unit
        override fun onLocation(location: ChatMessage.Location) = Unit
        override fun onArticleRequest(index: Int, callback: (ChatMessage.Article) -> Unit) = Unit
        override fun onMention(mention: String?) = Unit
        override fun onHashtag(hashtag: String?) = Unit
        override fun onEmail(email: String) = Unit
    }
}

/** A text row: its message's text in the bubble, with no menu. */
internal class SimpleHolder(itemView: View, val themeController: ThemeController) : RecyclerView.ViewHolder(itemView) {
    fun bind(message: ChatMessage) {
        // The view is looked up on every bind rather than kept.
        itemView.findViewById<TextView>(R.id.hc_text_group_chat_time).text = message.text
    }
}
