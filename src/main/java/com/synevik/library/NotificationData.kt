package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage

/**
 * A push from the SDK's server, read from the RemoteMessage data: the chat it is about, who sent
 * it and what. Parcelable, so it travels in the notification broadcast.
 */
internal class NotificationData private constructor(
    val id: Int,
    val type: String?,
    val name: String?,
    val text: String?,
    val avatarUrl: String?,
    val color: String?,
    val unreadCount: Int,
    val isNewChat: Boolean,
    val isBroadcast: Boolean,
    val contentUrl: String?,
    val canReply: Boolean
) : Parcelable {

    /** Data keys: chat, type (the sender's role), sender, message, avatar, color, unread, newChat, broadcast, url, canReply. */
    constructor(message: RemoteMessage) : this(message.data)

    /**
     * A missing or non-numeric chat or unread becomes 0. newChat and broadcast are true only for
     * "true", while canReply is false only for "false", so a missing key allows replies.
     */
    private constructor(data: Map<String, String>) : this(
        id = data["chat"]?.toIntOrNull() ?: 0,
        type = data["type"],
        name = data["sender"],
        text = data["message"],
        avatarUrl = data["avatar"],
        color = data["color"],
        unreadCount = data["unread"]?.toIntOrNull() ?: 0,
        isNewChat = data["newChat"] == "true",
        isBroadcast = data["broadcast"] == "true",
        contentUrl = data["url"],
        canReply = data["canReply"] != "false"
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // The strings go out as one array in this order. createFromParcel must read the same count
        // in the same order.
        dest.writeStringArray(arrayOf(type, name, text, avatarUrl, color, contentUrl))
        dest.writeInt(unreadCount)
        dest.writeBooleanArray(booleanArrayOf(isNewChat, isBroadcast, canReply))
    }

    /**
     * The text, avatar, color and url are left out of this string.
     */
    override fun toString() = "NotificationData(id=$id, type=$type, name=$name, unreadCount=$unreadCount, isNewChat=$isNewChat)"

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel): NotificationData {
            val id = parcel.readInt()
            val strings = arrayOfNulls<String>(6).also { parcel.readStringArray(it) }
            val unread = parcel.readInt()
            val flags = BooleanArray(3).also { parcel.readBooleanArray(it) }
            // The indices follow writeToParcel: strings[5] is contentUrl and flags[2] is canReply.
            return NotificationData(id, strings[0], strings[1], strings[2], strings[3], strings[4], unread,
                flags[0], flags[1], strings[5], flags[2])
        }

        override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
    }
}
