/*
 * Holds one chat message as a mutable set of fields, plus the nested types those fields use:
 * authors, bot questions and their options, parcelable articles, files and locations, attachments
 * that guess their own type, and small enums for parts, events and value kinds. isSameMessage
 * decides identity, preferring the server id, then the local id, then the client id, and equals
 * builds on it by also comparing the fields a row shows. The copy constructor gives the copy its
 * own contents list, while the other reference fields point to the same objects as the source.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

/**
 * A chat message as the chat screen shows it, built by the message mappers from the server's
 * messages and from the ones this app sends.
 */
class ChatMessage() {

    /**
     * Ids start at -1, which isPending and isSameMessage read as not yet assigned.
     */
    var id: Int = -1
    var serverId: Int = -1
    var clientId: String? = null
    var chatId: Int = -1
    var ownerId: Int? = null
    var text: String? = null
    var title: String? = null
    var subject: String? = null
    var type: String? = null
    var status: Int = -1
    var timestamp: Long = 0L
    var time: String? = null
    var senderType: ItemType = ItemType.NONE
    var author: MessageAuthor? = null
    /**
     * The default author has a null type, so isAgent and isOutgoing are both false until a type is
     * set.
     */
    var authorType: MessageAuthor = MessageAuthor()
    var contents: MutableList<MessageContent> = mutableListOf()
    var attachments: List<Attachment>? = null
    var botParameters: BotParameters? = null
    var position: BubblePosition = BubblePosition.SINGLE
    var replyToId: Int? = null
    var hasReply: Boolean = false
    var isUnread: Boolean = false
    var isRead: Boolean = false
    var isBot: Boolean = false
    var isInternal: Boolean = false
    var isPrivate: Boolean = false
    var isEdited: Boolean = false
    var isEmail: Boolean = false
    var isVideo: Boolean = false
    var isBroadcast: Boolean = false
    var sendAttempts: Int = 0
    var broadcast: Broadcast? = null

    constructor(other: ChatMessage) : this() {
        id = other.id
        serverId = other.serverId
        clientId = other.clientId
        chatId = other.chatId
        ownerId = other.ownerId
        text = other.text
        title = other.title
        subject = other.subject
        type = other.type
        status = other.status
        timestamp = other.timestamp
        time = other.time
        senderType = other.senderType
        author = other.author
        authorType = other.authorType
        // toMutableList makes a new list, so adding to or removing from the copy's contents leaves
        // the source's list unchanged; the content objects themselves are shared.
        contents = other.contents.toMutableList()
        attachments = other.attachments
        botParameters = other.botParameters
        position = other.position
        replyToId = other.replyToId
        hasReply = other.hasReply
        isUnread = other.isUnread
        isRead = other.isRead
        isBot = other.isBot
        isInternal = other.isInternal
        isPrivate = other.isPrivate
        isEdited = other.isEdited
        // isUpdated is declared further down, but its initializer runs in the primary constructor
        // before this body, so the copied value is the one kept.
        isUpdated = other.isUpdated
        isEmail = other.isEmail
        isVideo = other.isVideo
        isBroadcast = other.isBroadcast
        sendAttempts = other.sendAttempts
        broadcast = other.broadcast
    }

    /**
     * Prefers the id of the attached author and falls back to ownerId when there is no author or
     * its id is null.
     */
    val authorId: Int? get() = author?.id ?: ownerId

    val isAgent: Boolean get() = authorType.isAgent

    val isOutgoing: Boolean get() = authorType.isCustomer

    /** Sent by this app and not yet given an id by the server. */
    val isPending: Boolean get() = isOutgoing && serverId < 0 && id < 0

    /**
     * Delivered just means not pending, so incoming messages count as delivered even before they
     * have any id.
     */
    val isDelivered: Boolean get() = !isPending

    var isUpdated: Boolean = false

    fun isRequest(): Boolean = botParameters != null

    fun getRequest(): BotParameters? = botParameters

    /**
     * Gives the author id only for agent or bot authors; customer and system messages give null.
     */
    fun getAgentId(): Int? = if (isAgent) authorId else null

    /**
     * Compares by the first kind of id both messages have: server ids when both are at least 0,
     * else local ids, else client ids. For example, serverId 7 against serverId -1 falls through
     * to id, and two messages with no usable ids and null clientIds are never the same.
     */
    fun isSameMessage(other: ChatMessage): Boolean = when {
        serverId >= 0 && other.serverId >= 0 -> serverId == other.serverId
        id >= 0 && other.id >= 0 -> id == other.id
        else -> clientId != null && clientId == other.clientId
    }

    /**
     * Equal only when both are the same message and every field a row shows matches, so a change
     * to text, status, read flag, edit flag, position or contents makes them unequal.
     */
    override fun equals(other: Any?): Boolean = other is ChatMessage && isSameMessage(other) &&
        text == other.text && status == other.status && isRead == other.isRead &&
        isEdited == other.isEdited && position == other.position && contents == other.contents

    /**
     * Computed as serverId's hash times 31 plus the clientId hash, or plus 0 when clientId is
     * null.
     */
    override fun hashCode(): Int = serverId.hashCode() * 31 + (clientId?.hashCode() ?: 0)

    override fun toString(): String = "ChatMessage(id=$id, serverId=$serverId, chatId=$chatId, text=$text, type=$type)"

    /** Who wrote a message: the sender kind from the server ("agent", "customer", "tech", ...) and what is known of them. */
    class MessageAuthor(var type: String? = null) {
        var id: Int? = null
        var name: String? = null
        var text: String = ""
        var kind: String? = null
        var status: Int? = null
        var rating: Int? = null
        var key: String? = null
        var unit: TimeUnit? = null
        var timeout: Long = 0L
        var shortName: String? = null

        /**
         * Bot authors count as agents, so ChatMessage.isAgent is true for them as well; the type
         * match is case-sensitive.
         */
        val isAgent: Boolean get() = type == "agent" || type == "bot"
        val isCustomer: Boolean get() = type == "customer"
        val isSystem: Boolean get() = type == "tech" || type == "system"

        companion object {
            /**
             * A getter, so each read builds a new author instead of returning one shared instance.
             */
            val AGENT: MessageAuthor get() = MessageAuthor("agent")

            fun fromType(type: String?): MessageAuthor = MessageAuthor(type)
        }
    }

    /** What a bot asks of the customer: the kind of answer, its options and checks. */
    class BotParameters(
        var type: ParameterType = ParameterType.STRING,
        var options: List<BotOption>? = null,
        var hint: String? = null,
        var pattern: String? = null,
        var key: String? = null,
        var path: List<String>? = null,
        var step: String? = null,
        var workflowId: String? = null
    ) {
        enum class ParameterType {
            STRING, INT, FLOAT, DATE, BOOLEAN, COLLECTION, URL, BLOCK_INPUT;

            companion object {
                /**
                 * Matches on the lowercased value, so "Integer" and "INT" both give INT; null and
                 * any unknown value fall back to STRING.
                 */
                fun fromValue(value: String?): ParameterType = when (value?.lowercase()) {
                    "number", "integer", "int" -> INT
                    "float", "decimal" -> FLOAT
                    "date" -> DATE
                    "boolean", "bool" -> BOOLEAN
                    "option", "options", "collection" -> COLLECTION
                    "url" -> URL
                    "none", "block" -> BLOCK_INPUT
                    else -> STRING
                }
            }
        }
    }

    class BotOption(var value: String? = null, var text: String? = null, var id: String? = null)

    class Article(val id: Int = 0, val title: String? = null, val url: String? = null) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes id, title and url in the same order that createFromParcel reads them back, so the
         * two methods must change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(title)
            parcel.writeString(url)
        }

        override fun equals(other: Any?) = other is Article && id == other.id && title == other.title && url == other.url

        /**
         * Uses only id, which agrees with equals because equal articles always have equal ids.
         */
        override fun hashCode() = id

        companion object CREATOR : Parcelable.Creator<Article> {
            override fun createFromParcel(parcel: Parcel) = Article(parcel.readInt(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Article>(size)
        }
    }

    /** A file part; [meta] is the customer's own file while it is still going up. */
    class File(val name: String? = null, val size: String? = null, val url: String? = null, val meta: AttachmentMeta? = null) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(size)
            parcel.writeString(url)
            // meta is written as a nested parcelable and read back with AttachmentMeta's class
            // loader, so the system can find its class when it unparcels.
            parcel.writeParcelable(meta, flags)
        }

        companion object CREATOR : Parcelable.Creator<File> {
            override fun createFromParcel(parcel: Parcel) =
                File(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readParcelable(AttachmentMeta::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<File>(size)
        }
    }

    class Location(val latitude: Double = 0.0, val longitude: Double = 0.0, val title: String? = null) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(latitude)
            parcel.writeDouble(longitude)
            parcel.writeString(title)
        }

        companion object CREATOR : Parcelable.Creator<Location> {
            override fun createFromParcel(parcel: Parcel) = Location(parcel.readDouble(), parcel.readDouble(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Location>(size)
        }
    }

    /** A file sent with a message; images also carry their url or local thumbnail. */
    class Attachment(
        val name: String,
        val mime: String?,
        val size: String,
        val origSize: Long,
        val meta: AttachmentMeta?,
        val type: Type
    ) {
        var url: String? = null
            private set
        var thumbnail: AttachmentMeta? = null
            private set

        /**
         * The property setters are private, so these functions are how other code changes url and
         * thumbnail after construction.
         */
        fun setUrl(url: String?) {
            this.url = url
        }

        fun setThumbnail(thumbnail: AttachmentMeta?) {
            this.thumbnail = thumbnail
        }

        enum class Type {
            IMAGE, VIDEO, FILE;

            companion object {
                fun resolve(name: String, mime: String?): Type {
                    // Takes the text after the last dot, lowercased, or an empty string when the
                    // name has no dot.
                    val extension = name.substringAfterLast('.', "").lowercase()
                    return when {
                        // A known image extension is enough even with no mime type, but video is
                        // detected only by mime: "clip.MP4" with a null mime resolves to FILE,
                        // while "photo.JPG" resolves to IMAGE.
                        mime?.startsWith("image/") == true || extension in setOf("png", "jpg", "jpeg", "gif", "webp", "bmp", "svg") -> IMAGE
                        mime?.startsWith("video/") == true -> VIDEO
                        else -> FILE
                    }
                }
            }
        }
    }

    /** What the server tells about one message: when it was sent and read. */
    class MessageDetails(val sentAt: Long = 0L, val readAt: Long? = null)

    class Part {
        enum class Kind { LINK, ARTICLE, FILE, IMAGE, VIDEO, BUTTON }
    }

    class Event {
        enum class EventStatus { OPENED, CLICKED, REPLIED }
    }

    class ValueKind {
        enum class ValueType {
            BOOLEAN, COLLECTION, RATING, ONLINE;

            companion object {
                /**
                 * "rating show" and "rating hide" both map to RATING, and "online" and "offline"
                 * both map to ONLINE, so the result alone does not tell which of the pair it was;
                 * null and unknown keys give null.
                 */
                fun parse(key: String?): ValueType? = when (key) {
                    "boolean" -> BOOLEAN
                    "collection" -> COLLECTION
                    "rating show", "rating hide" -> RATING
                    "online", "offline" -> ONLINE
                    else -> null
                }
            }
        }
    }
}
