package com.synevik.library.core.options.design

import android.content.Context
import androidx.core.content.ContextCompat
import com.synevik.library.R
import java.io.Serializable

/**
 * The look of the SDK's notifications: the channel title (a string resource, or else a literal),
 * the accent colour, the small icon and the colours of the generated sender avatar. Colours are
 * colour resource ids.
 */
class HCNotificationsTheme private constructor(builder: Builder) : Serializable {
    /**
     * Either title may be null. The resource id comes first, and the literal is the fallback.
     */
    val channelTitleRes: Int? = builder.channelTitleRes
    val channelTitle: String? = builder.channelTitle
    /**
     * Null leaves the notification's accent colour unset.
     */
    val color: Int? = builder.color
    val smallIcon: Int = builder.smallIcon
    /**
     * Null keeps the sender's own colour, and the id is resolved only when it is set.
     */
    val avatarBackgroundColor: Int? = builder.avatarBackgroundColor
    /**
     * Never null, so the initials always get a colour, white by default.
     */
    val avatarTextColor: Int = builder.avatarTextColor

    /** The avatar colours resolved for drawing. */
    fun getNotificationTheme(context: Context) = NotificationThemeColors(
        avatarBackgroundColor?.let { ContextCompat.getColor(context, it) },
        ContextCompat.getColor(context, avatarTextColor)
    )

    /**
     * The generated avatar's colours: the background that replaces the sender's own colour, or
     * null to keep it; the colour of the initials.
     */
    class NotificationThemeColors(val background: Int?, val text: Int)

    class Builder {
        var channelTitleRes: Int? = null
        var channelTitle: String? = null
        var color: Int? = null
        // Defaults to the SDK's own icon, so every notification has one.
        var smallIcon: Int = R.drawable.ic_hc_notification
        var avatarBackgroundColor: Int? = null
        var avatarTextColor: Int = R.color.hc_color_white

        fun build() = HCNotificationsTheme(this)
    }
}
