package com.synevik.library.core.options.design

import android.content.Context
import androidx.core.content.ContextCompat
import com.synevik.library.R
import java.io.Serializable

/**
 * The whole look of the SDK's screens, one part per area. A main colour set with setMainColor
 * overrides the areas' own accent colours. Colours are colour resource ids.
 */
class HCTheme private constructor(builder: Builder) : Serializable {
    val type: Type = builder.type
    val mainColor: Int = builder.mainColor
    val shouldPaintIconsAutomatically: Boolean = builder.paintIconsAutomatically
    val chatArea: HCChatAreaTheme = builder.chatArea
    val messageArea: HCMessageAreaTheme = builder.messageArea
    val toolbarArea: HCToolbarAreaTheme = builder.toolbarArea
    val preChatTheme: HCPreChatTheme = builder.preChatTheme
    val notifications: HCNotificationsTheme = builder.notifications
    val systemAlerts: HCSystemAlertsTheme = builder.systemAlerts
    /**
     * True only after setMainColor, so the default main colour never overrides the areas.
     */
    private val customMainColor: Boolean = builder.customMainColor

    init {
        // Area themes are changed in place, not copied. An area shared by two themes keeps
        // whichever values invalidate set last.
        invalidate()
    }

    fun usesCustomMainColor(): Boolean = customMainColor

    /** Hands the main colour on to the parts that take it; needed again after a theme is read back from storage. */
    fun invalidate() {
        // Notifications are left out because that class is not an HcThemeItem.
        listOf<HcThemeItem>(chatArea, messageArea, toolbarArea, preChatTheme, systemAlerts).forEach {
            it.usesCustomMainColor = customMainColor
            // Null without a custom colour, so the areas keep their own accents.
            it.customMainColor = if (customMainColor) mainColor else null
        }
    }

    /** The resolved colours of the knowledge-base cards. */
    fun createCardTitleDescriptionTheme(context: Context) = CardTitleDescriptionTheme(
        titleColor = ContextCompat.getColor(context, chatArea.incomingBubbleTextColor),
        titleAccentColor = ContextCompat.getColor(context, mainColor),
        descriptionColor = ContextCompat.getColor(context, chatArea.systemMessageColor),
        backgroundColor = ContextCompat.getColor(context, chatArea.incomingBubbleColor)
    )

    /**
     * Holds resolved colour values, not resource ids.
     */
    class CardTitleDescriptionTheme(val titleColor: Int, val titleAccentColor: Int, val descriptionColor: Int, val backgroundColor: Int)

    enum class Type { DEFAULT }

    /**
     * Each builder creates fresh default area themes.
     */
    class Builder(internal val type: Type) {
        internal var mainColor = R.color.hc_color_group_chat_text_me_link
        internal var customMainColor = false
        internal var paintIconsAutomatically = false
        internal var chatArea = HCChatAreaTheme.Builder().build()
        internal var messageArea = HCMessageAreaTheme.Builder().build()
        internal var toolbarArea = HCToolbarAreaTheme.Builder().build()
        internal var preChatTheme = HCPreChatTheme.Builder().build()
        internal var notifications = HCNotificationsTheme.Builder().build()
        internal var systemAlerts = HCSystemAlertsTheme.Builder().build()

        /**
         * Marks the colour as custom even when it equals the default.
         */
        fun setMainColor(colorRes: Int) = apply {
            mainColor = colorRes
            customMainColor = true
        }

        fun setPaintIconsAutomatically(paint: Boolean) = apply { paintIconsAutomatically = paint }
        fun setChatAreaTheme(theme: HCChatAreaTheme) = apply { chatArea = theme }
        fun setMessageAreaTheme(theme: HCMessageAreaTheme) = apply { messageArea = theme }
        fun setToolbarAreaTheme(theme: HCToolbarAreaTheme) = apply { toolbarArea = theme }
        fun setPreChatTheme(theme: HCPreChatTheme) = apply { preChatTheme = theme }
        fun setNotificationsTheme(theme: HCNotificationsTheme) = apply { notifications = theme }
        fun setSystemAlertsTheme(theme: HCSystemAlertsTheme) = apply { systemAlerts = theme }

        fun build() = HCTheme(this)
    }
}
