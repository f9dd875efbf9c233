/*
 * Base view holder for one chat message row. bind fills the shared parts: date header, time, sent
 * and edited marks, avatar and author name. Subclasses decide what a tap does and reach the bound
 * message, author and tag through the protected getters. Colors come from ThemeController by key.
 * groupChat chooses between showing a sent-status icon and showing the author's name. A tap or
 * long click acts only after bind has stored a message.
 */
package com.synevik.library

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.goodayapps.widget.AvatarView
import com.synevik.library.utils.views.HCRoundCornerLayout

internal abstract class MessageViewHolder(
    view: View,
    private val themeController: ThemeController,
    private val groupChat: Boolean,
    private val listener: MessageListListener,
    ) : RecyclerView.ViewHolder(view), ThemeController.ThemeChangeListener {
    private var tag: Int? = null

    /**
     * Set by bind and null until the first bind, so a long click does nothing before then.
     */
    private var message: ChatMessage? = null

    private var author: HcUserModel? = null

    private val dateText: TextView = itemView.findViewById(R.id.hc_date_text)
    private val iconContainer: View = itemView.findViewById(R.id.hc_ic_container)
    private val messageContainer: View = itemView.findViewById(R.id.main_message_container)

    private val avatar: AvatarView = itemView.findViewById(R.id.hc_avatar)

    private val messageCard: HCRoundCornerLayout = itemView.findViewById(R.id.hc_card_group_chat_message)
    private val noAvatarSpace: View = itemView.findViewById(R.id.hc_no_avatar_space)

    private val groupMessageContainer: LinearLayout = itemView.findViewById(R.id.hc_group_chat_message_container)

    private val sentStatus: AppCompatImageView = itemView.findViewById(R.id.hc_sent_status)
    private val updatedStatus: AppCompatImageView = itemView.findViewById(R.id.hc_updated_status)

    private val timeText: TextView = itemView.findViewById(R.id.hc_text_group_chat_time)
    private val authorText: TextView = itemView.findViewById(R.id.hc_text_author)

    private var replyText: TextView = view.findViewById(R.id.hc_text_re)

    /**
     * Loaded once per holder and reused for both the time and date text.
     */
    private val font: Typeface? = ResourcesCompat.getFont(
        view.context,
        R.font.open_sans_regular
    )

    /**
     * Every bind restores all four rounded corners, whatever an earlier binding of this recycled
     * holder set.
     */
    private fun resetCorners() {
        messageCard.setCornersEnabled(true, true, true, true)
    }

    protected fun getAuthor(): HcUserModel? = author

    protected fun getFont(): Typeface? = font

    protected fun getListener(): MessageListListener = listener

    protected fun getMessage(): ChatMessage? = message

    protected fun getTag(): Int? = tag

    protected fun getThemeController(): ThemeController = themeController

    protected fun isGroupChat(): Boolean = groupChat

    abstract fun onMessageTap(message: ChatMessage?)

    /**
     * Passes the author's name, which may be null, along with the bound message.
     */
    open fun onMessageLongClick() {
        val message = message ?: return
        listener.onMessageLongClick(author?.name, message)
    }

    open fun setTag(tag: Int?) {
        this.tag = tag
    }

    /**
     * Each view gets a long-click handler that consumes the event and a tap handler that reads the
     * message at tap time, so a later bind changes what the tap acts on.
     */
    protected fun setClickListeners(vararg views: View) {
        views.forEach { view ->
            view.setOnLongClickListener { onMessageLongClick(); true }
            view.setOnClickListener { onMessageTap(getMessage()) }
        }
    }

    open fun bind(message: ChatMessage, showTime: Boolean, position: BubblePosition) {
        this.message = message

        message.isPending

        val authorId = message.authorId
        // With no authorId the listener's last author is used, otherwise it is looked up by id.
        author = if (authorId == null) listener.getLastAuthor() else listener.getUserById(authorId)

        // Visibility is set both ways because a recycled holder may still show the mark from an
        // earlier message.
        updatedStatus.setVisibility(if (message.isUpdated) View.VISIBLE else View.GONE)

        bindTime(showTime, message)
        bindSentStatus(message)

        timeText.text = message.time
        timeText.typeface = font

        resetCorners()

        // Runs after author is resolved, as do bindAuthor and the name text, since all of them
        // read it.
        bindAvatar(position, author)

        // Reply text is always hidden by the base bind.
        replyText.visibility = View.GONE

        bindAuthor(message)


        setClickListeners(messageCard)

        // A tap on the container calls listener.clear, while taps on the card go to onMessageTap.
        messageContainer.setOnClickListener { listener.clear() }
    }

    /**
     * Themes the row as a system message. The bubble color comes from getBubbleColor, and the time
     * text and both status icons share the time text color.
     */
    open fun bindSystemMessage(message: ChatMessage) {
        onThemeChanged(themeController)
        val messageColor = getBubbleColor(message)
        groupMessageContainer.setBackgroundColor(messageColor)
        dateText.setTextColor(themeController.getColor("chatArea.systemMessageColor"))
        val timeTextColor = themeController.getColor("chatArea.timeTextColor")
        timeText.setTextColor(timeTextColor)
        sentStatus.setColorFilter(timeTextColor)
        updatedStatus.setColorFilter(timeTextColor)
    }

    /**
     * In a group chat the name is hidden. Otherwise it shows only on a FIRST or SINGLE bubble, and
     * only when the author has a name.
     */
    private fun bindAuthor(message: ChatMessage) {
        authorText.setTextColor(themeController.getColor("chatArea.authorNameColor"))

        if (groupChat) {
            authorText.visibility = View.GONE
        } else if (!groupChat) {

            authorText.visibility = if (
                author?.name != null && (message.position == BubblePosition.FIRST
                        || message.position == BubblePosition.SINGLE)
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            authorText.text = getAuthor()?.name
        }
    }

    /**
     * The header shows the today or yesterday string for recent dates and a formatted date for
     * older ones.
     */
    private fun bindTime(showTime: Boolean, message: ChatMessage) {
        dateText.visibility = if (showTime) View.VISIBLE else View.GONE
        if (showTime) {
            val date = message.timestamp
            dateText.typeface = font
            dateText.text = if (date.isToday()) {
                itemView.context.getString(R.string.hc_time_today)
            } else if (date.isYesterday()) {
                itemView.context.getString(R.string.hc_time_yesterday)
            } else {
                date.formatDateStyle()
            }
        }
    }

    open fun getBubbleColor(message: ChatMessage): Int = when {
        message.isOutgoing -> themeController.getColor("chatArea.outcomingBubbleColor")
        !message.isOutgoing -> themeController.getColor("chatArea.incomingBubbleColor")
        else -> 0
    }

    /**
     * With no picture the background is the placeholder color from the author's avatarColor;
     * otherwise it is the chat background. The avatar is set up only for LAST or SINGLE, the same
     * positions bindStatusVisibility makes visible, and a missing author shows "?".
     */
    private fun bindAvatar(position: BubblePosition, author: HcUserModel?) {
        bindStatusVisibility(themeController.isCustomerAvatarVisible(), position)
        val avatarColor = if (author?.avatar == null) {
            themeController.getAvatarPlaceholderColor(author?.avatarColor)
        } else {
            themeController.getColor("chatArea.backgroundColor")
        }
        if (position == BubblePosition.SINGLE || position == BubblePosition.LAST) {
            avatar.setupAvatar(
                getImageUrl(0, author?.avatar),
                author?.shortName ?: "?",
                avatarColor,
                author?.icon
            )
        }
    }

    /**
     * With customer avatars off in a group chat, a spacer replaces the icon. Otherwise the icon
     * keeps its space, visible on LAST or SINGLE and INVISIBLE elsewhere.
     */
    private fun bindStatusVisibility(isAvatar: Boolean, position: BubblePosition) {
        if (!isAvatar && groupChat) {
            iconContainer.setVisibility(View.GONE)
            noAvatarSpace.visibility = View.VISIBLE
        } else {
            noAvatarSpace.visibility = View.GONE
            when (position) {
                BubblePosition.LAST, BubblePosition.SINGLE -> iconContainer.setVisibility(View.VISIBLE)
                else -> iconContainer.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Only group chats show a status. A message never attempted and not delivered shows the clock.
     * Otherwise a pending one shows nothing, a read one the double tick and an unread one the
     * single tick. Example: sendAttempts 1, not pending, not read gives hc_ic_done.
     */
    private fun bindSentStatus(message: ChatMessage) {
        sentStatus.visibility = if (groupChat) View.VISIBLE else View.GONE
        if (groupChat) {
            val resource = if (message.sendAttempts > 0 || message.isDelivered) {
                if (!message.isPending) {
                    if (message.isRead) {
                        R.drawable.hc_ic_done_all
                    } else if (!message.isRead) {
                        R.drawable.hc_ic_done
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                R.drawable.hc_ic_watch_later
            }
            if (resource != null) {
                sentStatus.setImageResource(resource)
            } else {
                sentStatus.setImageDrawable(null)
            }
        } else {
            sentStatus.setImageDrawable(null)
        }
    }
}
