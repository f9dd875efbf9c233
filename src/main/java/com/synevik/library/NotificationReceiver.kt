/*
 * Turns a broadcast carrying NotificationData into a chat notification, but only when the
 * broadcast's result code is RESULT_OK. Each receive reloads the theme from shared preferences and
 * then picks an avatar. With an avatarUrl, the avatar is loaded first and the notification is
 * shown from the load callback. Without one, a placeholder bitmap is built synchronously.
 * showNotification appends each message to a per-id history held in the companion object, so the
 * history is shared by every receiver instance. It then rebuilds and re-posts the whole
 * notification under that id.
 */
package com.synevik.library

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.SparseArray

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import androidx.core.graphics.drawable.IconCompat

import com.google.gson.GsonBuilder
import com.synevik.library.core.HcMessageSenderService
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory

/**
 * backStackIntents, when not null, are pushed below the main activity in the tap intent. They are
 * used only when the data carries no contentUrl.
 */
internal open class NotificationReceiver(
    private val backStackIntents: List<Intent>? = null
) : BroadcastReceiver() {

    companion object {
        /**
         * Notification id shared by every new-chat notification. It is also the request code of
         * every contentUrl tap intent.
         */
        private const val GENERAL_NOTIFICATION_ID = 66895

        // Messages already shown, grouped by notification id
        private val notificationMessages = SparseArray<ArrayList<NotificationMessage>>()

        /**
         * Returns the same SparseArray that showNotification writes to, not a copy. Changes made
         * through it affect the history shown in later notifications.
         */
        fun getMessageHistory(): SparseArray<ArrayList<NotificationMessage>> {
            return notificationMessages
        }
    }


    /**
     * Assigned at the start of every onReceive and null before that, so notify is skipped if it is
     * somehow still unset.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Default theme; it is used only until loadTheme replaces it in onReceive.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    /**
     * A missing "data" extra returns before the theme is loaded. Any result code other than
     * RESULT_OK drops the data without posting anything.
     */
    override fun onReceive(context: Context, intent: Intent) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val resultCode = resultCode

        val notificationData = intent.getParcelableExtra<NotificationData>("data")
            ?: return

        theme = loadTheme(context)

        when (resultCode) {
            Activity.RESULT_OK -> {
                postNotification(context, notificationData)
            }
        }
    }

    private fun postNotification(context: Context, notificationData: NotificationData) {
        val notificationIcon = notificationData.avatarUrl

        if (notificationIcon != null) {
            loadIconThenShow(context, notificationData)
        } else {
            // Any type other than "agent" or "customer", including null, gives a null icon, so the
            // notification has no large icon.
            val icon = when (notificationData.type) {
                "agent" -> createAvatarBitmap(
                    context = context,
                    backgroundColor = parseColorOrDefault(notificationData, context),
                    placeholderText = initials(notificationData.name),
                    theme = notificationTheme.getNotificationTheme(context)
                )
                "customer" -> createAvatarBitmap(
                    context = context,
                    backgroundColor = parseColorOrDefault(notificationData, context),
                    placeholderText = notificationData.name.orEmpty(),
                    theme = notificationTheme.getNotificationTheme(context)
                )
                else -> null
            }
            showNotification(
                context = context,
                icon = icon,
                notificationData = notificationData,
                unreadCount = notificationData.unreadCount
            )
        }
    }

    /**
     * A getter rather than a stored value, so it always reflects the theme most recently set by
     * loadTheme.
     */
    private val notificationTheme get() = theme.notifications

    private fun showNotification(
        context: Context,
        icon: Bitmap?,
        notificationData: NotificationData,
        unreadCount: Int
    ) {
        val notificationTheme = notificationTheme

        // New chats all share one fixed slot, so a later new chat replaces the earlier one. Other
        // messages stack under their own chat id.
        val id = if (notificationData.isNewChat) {
            GENERAL_NOTIFICATION_ID
        } else {
            notificationData.id
        }

        val isBroadcast = notificationData.isBroadcast

        // Title fallback order is the theme's string resource, then the theme's literal title,
        // then the sender's name.
        val channelTitle = notificationTheme.channelTitleRes?.let { context.getString(it) }
            ?: notificationTheme.channelTitle
            ?: notificationData.name

        // The history list is mutated in place. For a new chat it is emptied first. For example,
        // if three messages are stored under 66895, a new chat leaves exactly one: the message
        // being added.
        val messages = notificationMessages[id] ?: arrayListOf()
        if (notificationData.isNewChat) {
            messages.clear()
            notificationMessages.remove(id)
        }
        messages.add(NotificationMessage(context, notificationData, icon))
        // Needed when the list was freshly created; re-putting an existing list is harmless.
        notificationMessages.put(id, messages)

        val contentIntent = createContentIntent(context, id, isBroadcast, notificationData.contentUrl)

        // Replies are offered only for non-broadcast data with canReply. A null replyIntent makes
        // buildNotification use BigTextStyle and omit the reply action.
        val replyIntent = if (notificationData.canReply && !notificationData.isBroadcast) {
            createReplyIntent(context, id, isBroadcast)
        } else {
            null
        }

        val notification = buildNotification(
            context = context,
            text = notificationData.text.orEmpty(),
            icon = icon,
            contentIntent = contentIntent,
            replyIntent = replyIntent,
            channelTitle = channelTitle.orEmpty(),
            messages = messages,
            unreadCount = unreadCount
        ).build()

        // From Android 8 a notification shows only on a channel that exists.
        context.createNotificationChannel("com.synevik.sdk.ANDROID.customer", notificationTheme.channelTitleRes ?: R.string.hc_notifications_channel)
        // Notifying with an existing id replaces that notification, so the full accumulated
        // history is redrawn each time.
        notificationManager?.notify(id, notification)
    }
    /**
     * Wraps one MessagingStyle message. The no-argument constructor leaves message null.
     */
    class NotificationMessage() {

        var message: NotificationCompat.MessagingStyle.Message? = null
            private set
        /**
         * The timestamp is the time of receipt. The Person key concatenates name, avatarUrl and
         * color, and null parts become the text "null". For example, "Ann", null and "#FF0000"
         * give "Annnull#FF0000".
         */
        constructor(context: Context, notificationData: NotificationData, bm: Bitmap?) : this() {
            val contentText = getPartDescription(
                context,
                MessageContent.TextContent(notificationData.text.orEmpty())
            )
            val timestamp = System.currentTimeMillis()
            val senderPerson = Person.Builder()
                .setName(notificationData.name)
                .setIcon(bm?.let { IconCompat.createWithBitmap(it) })
                .setKey(notificationData.name + notificationData.avatarUrl + notificationData.color)
                .build()

            this.message = NotificationCompat.MessagingStyle.Message(
                contentText,
                timestamp,
                senderPerson
            )
        }
    }
    /**
     * The request code is the notification id, so each chat gets its own service PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one. It is mutable on API 23+ so the
     * system can attach the typed reply.
     */
    private fun createReplyIntent(context: Context, id: Int, isBroadcast: Boolean): PendingIntent {
        val intent = Intent(context, HcMessageSenderService::class.java).apply {
            action = "hc_action_reply"
            putExtra("HC_EXTRA_ITEM_ID", id)
            putExtra("HC_IS_BROADCAST", isBroadcast)
        }

        return PendingIntent.getService(
            context,
            id,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Any exception from parsing, such as a malformed or missing color string, falls back to the
     * library's main-elements color.
     */
    private fun parseColorOrDefault(notificationData: NotificationData, context: Context) =
        try {
            Color.parseColor(notificationData.color)
        } catch (e: Exception) {
            context.getColorCompat(R.color.hc_color_main_elements)
        }


    /**
     * Both callbacks build the same initials avatar, but success also passes the loaded drawable.
     * Either way, the notification is shown from inside whichever callback loadDrawable invokes.
     */
    private fun loadIconThenShow(context: Context, notificationData: NotificationData) {
        loadDrawable(
            context = context,
            data = notificationData.avatarUrl,
            onSuccess = {
                val icon = createAvatarBitmap(
                    context = context,
                    backgroundColor = parseColorOrDefault(notificationData, context),
                    placeholderText = initials(notificationData.name),
                    theme = notificationTheme.getNotificationTheme(context),
                    drawable = it
                )
                showNotification(context, icon, notificationData, notificationData.unreadCount)
            },
            onError = {
                val icon = createAvatarBitmap(
                    context = context,
                    backgroundColor = parseColorOrDefault(notificationData, context),
                    placeholderText = initials(notificationData.name),
                    theme = notificationTheme.getNotificationTheme(context)
                )
                showNotification(context, icon, notificationData, notificationData.unreadCount)
            }
        )
    }


    /**
     * NEW_TASK is required because the activity is started from a receiver context rather than an
     * activity. CLEAR_TOP reuses an existing instance in the task.
     */
    private fun createMainActivityIntent(context: Context, id: Int, isBroadcast: Boolean): Intent {
        return SyneVikMainActivity.createIntent(context).apply {
            this.putExtra("id", id)
            this.putExtra("isBroadcast", isBroadcast)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            action = Intent.ACTION_VIEW
        }
    }

    private fun getChatIntent(contentUrl: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(contentUrl))
    }

    /**
     * Precedence is: a contentUrl opens that URL, otherwise a back-stack task is built, otherwise
     * the main activity opens directly. Only the URL case ignores the notification id as request
     * code.
     */
    private fun createContentIntent(
        context: Context,
        id: Int,
        isBroadcast: Boolean,
        contentUrl: String?
    ): PendingIntent? {
        val activityIntent = createMainActivityIntent(context, id, isBroadcast)

        var contentIntent = contentUrl?.let { createActivityIntent(context, GENERAL_NOTIFICATION_ID, getChatIntent(it)) }

        // The task stack puts every backStackIntents entry below the main activity, so Back walks
        // through them after the chat. Its request code is the notification id.
        contentIntent = contentIntent ?: backStackIntents?.let {
            // Immutable on API 23+, because nothing fills in this intent later.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            TaskStackBuilder.create(context).run {
                backStackIntents.forEach {
                    addNextIntent(it)
                }
                addNextIntent(activityIntent)
                getPendingIntent(id, flag)
            }
        }

        contentIntent = contentIntent ?: createActivityIntent(context, id, activityIntent)

        return contentIntent
    }
    /**
     * Request code and intent together identify the PendingIntent. A matching earlier one gets its
     * extras replaced because of FLAG_UPDATE_CURRENT.
     */
    private fun createActivityIntent(context: Context, id: Int, intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            id,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildNotification(
        context: Context,
        text: String,
        icon: Bitmap?,
        contentIntent: PendingIntent?,
        replyIntent: PendingIntent?,
        channelTitle: String,
        messages: ArrayList<NotificationMessage>,
        unreadCount: Int
    ): NotificationCompat.Builder {

        val replyMessages: NotificationCompat.Style

        // Every stored message for this id is added in arrival order, so the expanded view shows
        // the whole conversation.
        if (replyIntent != null) {
            replyMessages = NotificationCompat.MessagingStyle(context.getString(R.string.notifications_you)).also { style ->
                messages.forEach {
                    style.addMessage(it.message)
                }
                Logger.log("MessagesMessages", messages.joinToString(transform = {"""${it.message?.text ?: "null"}"""}))
                style.setConversationTitle(channelTitle)
            }
        } else {
            replyMessages = NotificationCompat.BigTextStyle().also { style ->
                style.setBigContentTitle(channelTitle)
                // The summary is the oldest stored message. After a new chat, that is the current
                // message.
                style.setSummaryText(messages.firstOrNull()?.message?.text?.toString() ?: "")
            }
        }

        val notificationTheme = notificationTheme

        // Below API 23 the count is forced to 0, which skips setNumber. A count of zero or less is
        // never shown.
        val hcUnreadCount = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            0
        } else {
            unreadCount
        }

        // A custom main color takes priority over the notification theme's color, and gray is used
        // only when neither is set.
        val color = if (theme.usesCustomMainColor()) {
            context.getColorCompat(theme.mainColor)
        } else {
            notificationTheme.color ?: Color.GRAY // Default color value
        }

        // This channel id must match the one created in showNotification, or the notification is
        // not shown on Android 8+. Every notification shares the group "key".
        val builder = NotificationCompat.Builder(context, "com.synevik.sdk.ANDROID.customer")
            .setContentTitle(channelTitle)
            .setContentText(text)
            .setColor(color)
            .setSmallIcon(notificationTheme.smallIcon)
            .setLargeIcon(icon)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setStyle(replyMessages)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            .setGroup("key")

        if (hcUnreadCount > 0) {
            builder.setNumber(hcUnreadCount)
        }

        // The typed reply text is attached to replyIntent's result under "HC_EXTRA_TEXT_REPLY".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && replyIntent != null) {
            val replyRemoteInput = RemoteInput.Builder("HC_EXTRA_TEXT_REPLY")
                .setLabel(context.getString(R.string.hc_message_hint))
                .build()
            val action = NotificationCompat.Action.Builder(
                R.drawable.ic_hc_send,
                context.getString(R.string.hc_message_reply),
                replyIntent
            )
                .addRemoteInput(replyRemoteInput)
                .build()

            builder.addAction(action)
        }
        return builder
    }

    /**
     * If no options are stored, data is null and fromJson returns null, so the default theme is
     * kept. Any parse exception is swallowed and also leaves the default.
     */
    private fun loadTheme(context: Context): HCTheme {
        val sp = context.getSharedPreferences("hc.sdk.settings", Context.MODE_PRIVATE)
        val data = sp.getString("options_data", null)
        var theme =  HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        try {
            val gson = GsonBuilder()
                .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
                .create()
            theme = (gson.fromJson(data, HCOptions::class.java)?.theme) ?: theme
        } catch (e: Exception) {}
        return theme
    }
}
