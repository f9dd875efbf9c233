package com.synevik.library.repository.socket

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.synevik.library.AppConfig
import com.synevik.library.ChatModel
import com.synevik.library.ChatSettings
import com.synevik.library.Logger
import com.synevik.library.MessageQuery
import com.synevik.library.SApplicationSettings
import com.synevik.library.SChatChanged
import com.synevik.library.SUnreadChatsCount
import com.synevik.library.SUnreadMessagesCount
import com.synevik.library.SUserChanged
import com.synevik.library.User
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

/**
 * The realtime connection of the customer's app: a WebSocket at `https://<organisation>.synevik.<domain>/socket`
 * whose frames are `{"event": name, "data": payload}`. Events from the server go to the
 * listeners on the main thread; typing, chat subscriptions, authorisation and tracked events go
 * to the server.
 */
internal class SocketRepository(private val gson: Gson) {

    /** What the server tells; each callback has the payload of its event. */
    interface Listener {
        fun onChatCreated(chat: ChatModel) {}
        fun onSocketEvent(chatData: ChatModel) {}
        fun onChatLoaded(chatData: ChatModel) {}
        fun onChatChanged(changed: SChatChanged) {}
        fun onChatDeleted(deleted: SChatChanged) {}
        fun onMessageAdded(message: MessageQuery) {}
        fun onMessageChanged(changed: MessageQuery) {}
        fun onMessageDeleted(deleted: MessageQuery) {}
        fun onUserChanged(userChangedData: SUserChanged) {}
        fun onUnreadChanged(userChangedData: SUserChanged) {}
        fun onUnreadCountChanged(data: SUnreadMessagesCount) {}
        fun onMessageReceived(data: SUnreadMessagesCount) {}
        fun onUnreadChatsCount(data: SUnreadChatsCount) {}
        fun onTotalCountChanged(data: SUnreadChatsCount) {}
        fun onApplicationSettings(message: SApplicationSettings) {}
        fun onSettingsUpdated(settings: SApplicationSettings) {}
        fun onSettingsChanged(settings: SApplicationSettings) {}
        fun onChatSettings(settings: ChatSettings) {}
        fun onChatSettingsApplied(settings: ChatSettings) {}
        fun onTyping(typingItem: User) {}
        fun onReadIds(id: Int, messagesIds: List<Int>) {}
        fun onMessageCode(id: Int, messageCode: String) {}
    }

    private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
    private val listeners = CopyOnWriteArraySet<Listener>()
    private val subscribedChats = CopyOnWriteArraySet<Int>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile private var socket: WebSocket? = null
    @Volatile private var connected = false
    @Volatile private var connecting = false
    private var domain: String? = null
    private var appId: Int = -1
    private var token: String? = null
    private var sessionId: Int = -1

    fun isConnected(): Boolean = connected

    fun isConnecting(): Boolean = connecting

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    /** Opens the socket of the organisation [domain] for application [id]; a live one for the same pair stays. */
    @Synchronized
    fun connect(domain: String?, id: Int) {
        if (domain.isNullOrBlank()) return
        if ((connected || connecting) && domain == this.domain && id == appId) return
        socket?.close(1000, null)
        this.domain = domain
        appId = id
        connecting = true
        val url = AppConfig.dpsUrl.replace("_dps_", domain) + "/socket?app=$id"
        socket = client.newWebSocket(Request.Builder().url(url).build(), Events())
    }

    /** Drops the connection and the session it was authorised for, and opens a fresh one. */
    @Synchronized
    fun connectOrReset() {
        socket?.close(1000, null)
        socket = null
        connected = false
        connecting = false
        token = null
        sessionId = -1
        subscribedChats.clear()
        domain?.let { connect(it, appId) }
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun setSessionId(sessionId: Int) {
        this.sessionId = sessionId
    }

    fun verifyToken() {
        send("authorize", JsonObject().apply {
            addProperty("token", token)
            addProperty("customerId", sessionId)
        })
    }

    fun subscribeChat(chatId: Int) {
        subscribedChats += chatId
        send("subscribe", JsonObject().apply { addProperty("chat", chatId) })
    }

    fun unsubscribeChat(chatId: Int) {
        subscribedChats -= chatId
        send("unsubscribe", JsonObject().apply { addProperty("chat", chatId) })
    }

    fun sendTyping(chatId: Int, agentId: Int?, name: String?, avatar: String?, text: String?) {
        send("typing", JsonObject().apply {
            addProperty("chat", chatId)
            addProperty("agent", agentId)
            addProperty("name", name)
            addProperty("avatar", avatar)
            addProperty("text", text)
        })
    }

    fun trackEvent(event: String, value: Any?) {
        send("track", JsonObject().apply {
            addProperty("event", event)
            add("value", gson.toJsonTree(value))
        })
    }

    private fun send(event: String, data: JsonElement): Boolean {
        val frame = JsonObject().apply {
            addProperty("event", event)
            add("data", data)
        }
        return socket?.send(gson.toJson(frame)) ?: false
    }

    private fun dispatch(event: String, data: JsonElement) {
        fun <T> parse(type: Class<T>): T = gson.fromJson(data, type)
        val call: (Listener) -> Unit = when (event) {
            "chat_created" -> parse(ChatModel::class.java).let { chat ->
                { it.onChatCreated(chat); it.onSocketEvent(chat); it.onChatLoaded(chat) }
            }
            "chat_changed" -> parse(SChatChanged::class.java).let { changed -> { it.onChatChanged(changed) } }
            "chat_deleted" -> parse(SChatChanged::class.java).let { deleted -> { it.onChatDeleted(deleted) } }
            "message_added" -> parse(MessageQuery::class.java).let { message -> { it.onMessageAdded(message) } }
            "message_changed" -> parse(MessageQuery::class.java).let { message -> { it.onMessageChanged(message) } }
            "message_deleted" -> parse(MessageQuery::class.java).let { message -> { it.onMessageDeleted(message) } }
            "user_changed" -> parse(SUserChanged::class.java).let { user -> { it.onUserChanged(user); it.onUnreadChanged(user) } }
            "unread_messages_count" -> parse(SUnreadMessagesCount::class.java).let { count ->
                { it.onUnreadCountChanged(count); it.onMessageReceived(count) }
            }
            "unread_chats_count" -> parse(SUnreadChatsCount::class.java).let { count ->
                { it.onUnreadChatsCount(count); it.onTotalCountChanged(count) }
            }
            "application_settings" -> parse(SApplicationSettings::class.java).let { settings ->
                { it.onApplicationSettings(settings); it.onSettingsUpdated(settings); it.onSettingsChanged(settings) }
            }
            "chat_settings" -> parse(ChatSettings::class.java).let { settings ->
                { it.onChatSettings(settings); it.onChatSettingsApplied(settings) }
            }
            "typing" -> parse(User::class.java).let { user -> { it.onTyping(user) } }
            "read" -> data.asJsonObject.let { read ->
                val chat = read["chat"].asInt
                val ids = read["messages"].asJsonArray.map { id -> id.asInt };
                { it.onReadIds(chat, ids) }
            }
            "message_code" -> data.asJsonObject.let { code ->
                val id = code["id"].asInt
                val messageCode = code["code"].asString;
                { it.onMessageCode(id, messageCode) }
            }
            else -> return
        }
        mainHandler.post { listeners.forEach(call) }
    }

    private inner class Events : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket != socket) return
            connected = true
            connecting = false
            if (token != null) verifyToken()
            subscribedChats.forEach { chat -> send("subscribe", JsonObject().apply { addProperty("chat", chat) }) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val frame = JsonParser.parseString(text).asJsonObject
                dispatch(frame["event"].asString, frame["data"] ?: JsonObject())
            } catch (e: Exception) {
                Logger.e("HCLog", "Bad socket frame: ${e.message}")
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket != socket) return
            connected = false
            connecting = false
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket != socket) return
            connected = false
            connecting = false
            Logger.e("HCLog", "Socket failed: ${t.message}")
        }
    }
}
