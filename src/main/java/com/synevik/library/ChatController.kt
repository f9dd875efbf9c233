/*
 * Manages the chat SDK's session on top of a shared repository: it logs in, sets up the customer,
 * keeps the connection alive, sends messages and events, and logs out, reporting results through
 * Callback objects and analytics. Data flows from the public methods such as login, updateUser and
 * sendMessage into coroutines that call the repository, while socket and sender listener callbacks
 * feed chat data back into it. The state and previousState fields and the single pingJob are
 * shared by every path and change only through setState and the logout path. Initialization sets
 * LOADING, then syncs, sets up the user, starts the ping loop and finally sets READY or an error
 * state.
 */
package com.synevik.library

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Registers itself as a listener on the message sender and the socket repository at construction,
 * so its overrides receive events as soon as it exists.
 */
internal class ChatController(
    context: Context,
    repository: Repository,
    private val messagesSender: MessageSender
) :
    BaseChatViewModel(context, repository),
    MessageSender.MessageListener,
    SocketRepository.Listener,
    KoinComponent {

    private var state: SyneVik.State = SyneVik.State.IDLE
    /**
     * Holds the state that was current before the last setState call, so that re-enabling the chat
     * can bring it back; after READY is replaced by HIDDEN, enabling again restores READY.
     */
    private var previousState: SyneVik.State = SyneVik.State.IDLE

    /**
     * Refers to the running ping loop; it stays non-null while that loop exists so startPingLoop
     * cannot start a second one, and performLogout sets it back to null.
     */
    private var pingJob: Job? = null

    override fun getKoin(): Koin = com.synevik.library.getKoin()

    init {
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    /**
     * Returns silently when either the stored credentials or the current user is missing;
     * otherwise it logs in again with createAnonymous set to true, so initialize does not call
     * connectSocket.
     */
    fun reconnect() {
        val credentials = repository.getCredentials() ?: return
        val currentUser = repository.getCurrentUser() ?: return

        login(
            organization = credentials.organization,
            id = credentials.id,
            secret = credentials.secret,
            user = currentUser,
            createAnonymous = true,
        )
    }

    fun sendCloseBroadcast() {
        val intent = Intent("HC_BROADCAST")
            .putExtra("type", "close")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun getChatUrl(): String? {
        val chatId = repository.getCustomerRepository().getLastChat() ?: return null
        val subdomain = repository.getCredentials()?.organization ?: return null
        return "https://$subdomain.synevik.com/v2/chats/$chatId"
    }

    fun getTheme(): HCTheme {
        return repository.getOptions().theme
    }

    fun getState() = state

    fun getUser(): HCUser? = repository.getCurrentUser()

    val sessionToken: String?
        get() = repository.getSecureRepository().getAccessToken()?.token

    val isUserBlocked: Boolean
        get() = getUser()?.blocked == true

    companion object

    /**
     * Reports true only for a running process that has foreground importance and whose process
     * name equals the package name exactly, so a process named with a suffix after the package
     * does not count; a null process list gives false.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfo = manager.runningAppProcesses ?: return false
        val containingPackageName = context.packageName
        for (task in runningTaskInfo) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == task.importance &&
                task.processName == containingPackageName
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Saves the enabled flag, then either hides the chat or restores the state that came before
     * the last change.
     */
    override fun onChatSettings(settings: ChatSettings) {
        repository.getSettingsRepository().setChatEnabled(settings.chatEnabled)
        val state = if (settings.chatEnabled) previousState else SyneVik.State.HIDDEN
        setState(state)
    }

    override fun onUnreadChatsCount(data: SUnreadChatsCount) {
        Analytics.sendEvent(
            context, SyneVik.Event.ON_UNREAD_COUNT_CHANGED,
            data = hashMapOf("UNREAD_CHATS" to data.unreadChatsCount.toString())
        )
    }

    override fun onApplicationSettings(message: SApplicationSettings) {
        repository.applySettings(message)
    }

    override fun onError(chatId: Int, messageCode: String) {
        Analytics.sendEvent(
            context, SyneVik.Event.MESSAGE_SENDING,
            data = hashMapOf("error" to "error_message_sending")
        )
    }

    /**
     * A null message still sends an event with empty text but marks no chat; otherwise the chat is
     * marked active exactly when the message has a broadcast.
     */
    override fun onMessageSent(message: MessageQuery?) {
        Analytics.sendEvent(
            context, SyneVik.Event.MESSAGE_SENDING,
            data = hashMapOf("data" to message?.text.orEmpty())
        )
        if (message != null) {
            repository.setChatActive(
                userId = message.chat,
                isActive = message.broadcast != null
            )
        }
    }

    override fun onSocketEvent(chatData: ChatModel) {
        Analytics.sendEvent(
            context, SyneVik.Event.MESSAGE_SENDING,
            data = hashMapOf("data" to chatData.lastMessage?.text.orEmpty())
        )
        repository.setChatActive(chatData.chatId, chatData.isBroadcastChat)
    }

    /**
     * A null value is ignored; NonCancellable lets the save finish even when the surrounding scope
     * is cancelled.
     */
    fun configure(options: HCOptions?) {
        launch(NonCancellable) {
            options?.let { repository.saveOptions(it) }
        }
    }

    fun getUnreadChatsCount(callback: Callback<Int>) {
        // Answers 0 at once without a network call when the customer is not identified or is
        // blocked; any failure of the remote call is turned into an error message for the
        // callback.
        if (!repository.isCustomerIdentified() || isUserBlocked) {
            Logger.debug("HCLog", "Can't get unread chats count. User is not created or blocked. Return 0")
            callback.onSuccess(0)
        } else {
            launch {
                try {
                    val count = repository.getRemoteRepository().getUnreadChatsCount()
                    callback.onSuccess(count)
                } catch (err: Exception) {
                    callback.onError(err.localizedMessage ?: "unknown error")
                }
            }
        }
    }

    fun updateUser(
        user: HCUser?,
        createNewIdentity: Boolean,
        callMergeEventIfAnonymousExists: Boolean,
        callback: Callback<HCUser>?,
    ) {
        // Order matters: the user is updated first, a new identity then logs out and reconnects,
        // and chats are synced last; an exception at any step goes to the callback's onError.
        launch(NonCancellable) {
            try {
                updateUserInternal(user, callMergeEventIfAnonymousExists, callback)
                if (createNewIdentity) {
                    repository.logout()
                    repository.connectOrReset()
                }
                repository.syncChats()
            } catch (err: Exception) {
                callback?.onError(err.localizedMessage ?: "unknown error")
            }
        }
    }

    private suspend fun updateUserInternal(
        user: HCUser? = null,
        callMergeEvent: Boolean = false,
        callback: Callback<HCUser>? = null,
    ) {
        // Falls back to the stored current user when no user is passed in.
        val data = loadDeviceRequest(user ?: getUser()).getData()
        val updatedUser = repository.updateUser(data, callMergeEvent)
        if (updatedUser == null) {
            throw Exception("Can't update user. User data is null.")
        } else {
            // The "user_blocked" message is what initialize checks to choose ERROR_BLOCKED_USER
            // over ERROR_INITIALIZATION.
            if (isUserBlocked) {
                this.setState(SyneVik.State.ERROR_BLOCKED_USER)
                throw Exception("user_blocked")
            } else if (state.isError) {
                setState(SyneVik.State.READY)
            }
            repository.syncIfNeeded()
            callback?.onSuccess(updatedUser)
        }
    }

    private suspend fun initialize(
        user: HCUser?,
        callback: Callback<Any>?,
        createAnonymous: Boolean,
        forceOpenSession: Boolean,
    ) {
        // Set before any work, so observers see LOADING until READY, HIDDEN or an error state
        // follows.
        setState(SyneVik.State.LOADING)
        try {
            repository.syncChats()

            // An anonymous login, as used by reconnect, skips opening the socket here.
            if (createAnonymous.not()) {
                repository.connectSocket()
            }
            if (repository.isPrivacyAccepted().not()) {
                setState(SyneVik.State.HIDDEN)
            }

            if (user != null) {
                // Asks for a merge only when the user carries a non-blank userId.
                val merge = user.userId.isNullOrBlank().not()
                updateUserInternal(user, merge)
            }

            // The callback succeeds before the ping loop starts and before READY is set.
            callback?.onSuccess(Any())
            // When reconnect leads back here, pingJob is already set, so no second loop starts.
            startPingLoop()
            // Without the privacy terms accepted the chat stays hidden.
            if (repository.isPrivacyAccepted()) setState(SyneVik.State.READY)

        } catch (err: Exception) {
            val message = err.localizedMessage ?: "application: unknown error"
            Logger.error("HCLog", "Initialization error: $message")
            callback?.onError(message)
            // Only the exact text "user_blocked" from updateUserInternal maps to the blocked
            // state; every other failure is an initialization error.
            val state = if (message == "user_blocked") {
                SyneVik.State.ERROR_BLOCKED_USER
            } else {
                SyneVik.State.ERROR_INITIALIZATION
            }
            setState(state)
        }
    }

    fun login(
        organization: String,
        id: Int,
        secret: String,
        user: HCUser?,
        callback: Callback<Any>? = null,
        options: HCOptions? = null,
        createAnonymous: Boolean = false,
        forceOpenSession: Boolean = false
    ) {
        val credentials = Credentials(organization, id, secret)
        // The user is resolved before the coroutine starts, falling back to the stored current
        // user.
        val userToLogin = user ?: getUser()
        launch {
            // Switching to another application clears its settings, so the options are saved after it.
            repository.switchApplication(credentials)
            options?.also { repository.saveOptions(it) }
            // Stores the chosen user before initialize runs, which also puts that user in place
            // for a later reconnect.
            repository.getCustomerRepository().saveUser(userToLogin)
            initialize(
                userToLogin,
                callback,
                createAnonymous,
                forceOpenSession
            )
        }
    }

    // Every 30 seconds, reconnects while the app is in the foreground
    private fun startPingLoop() {
        // Does nothing when isPingAllowed is false; in that case no loop is started and pingJob
        // stays null.
        if (isPingAllowed().not()) {
            return
        }
        if (pingJob == null) {
            pingJob = launch {
                try {
                    while (true) {
                        if (isAppInForeground(context)) {
                            // Reconnects only when notifications are off and the customer is
                            // identified; otherwise each cycle just waits.
                            if (repository.isNotificationsOn().not() && repository.isCustomerIdentified()) {
                                reconnect()
                                Logger.info("PING", "pong")
                            }
                        } else {
                            Logger.info("PING", "App is in BG:${context.packageName} ")
                        }
                        // Waits 30000 ms between checks; cancelling the job throws out of this
                        // delay into the catch below, which only logs, so the loop ends.
                        delay(30000)
                    }
                } catch (err: Exception) {
                    Logger.info("PING", err)
                }
            }
        }
    }

    fun logout(cleanCache: Boolean = true, callback: Callback<Any?>? = null) {
        // Notifications are cleared and LOADING is set straight away on the caller's thread,
        // before the coroutine runs.
        context.clearNotifications()
        setState(SyneVik.State.LOADING)
        launch(NonCancellable) {
            performLogout(cleanCache, callback)
        }
    }

    private suspend fun performLogout(cleanCache: Boolean = true, callback: Callback<Any?>? = null) {
        try {
            // Restores the session on every logout, but clears the stored data only when
            // cleanCache is true.
            repository.restoreSession()
            if (cleanCache) {
                repository.logout()
            }
            callback?.onSuccess(null)
        } catch (err: Exception) {
            Logger.error("logout", err.localizedMessage ?: err.stackTrace)
            callback?.onError(err.localizedMessage ?: "unknown error")
        } finally {
            pingJob?.cancel()
            pingJob = null
            setState(SyneVik.State.READY)
        }
    }

    /** Drops what the SDK keeps on the device besides the customer: the application's settings and the notifications. */
    fun clearCache() {
        repository.getSettingsRepository().clear()
        context.cancelNotification(clearHistory = true)
    }

    fun setNotificationsEnabled(enabled: Boolean, callback: Callback<Any>?) {
        // Changes only the in-memory flag that the ping loop reads through isNotificationsOn; the
        // callback gets the new boolean.
        repository.getMemoryRepository().notificationsOn = enabled
        callback?.onSuccess(enabled)
    }

    /** Keeps the push token and, for an identified customer, sends it with the device's details. */
    fun registerPushToken(token: String, attempts: Boolean, callback: Callback<String>?) {
        // The token is saved synchronously, before the coroutine starts and whether or not the
        // customer is identified.
        TokenProvider().saveToken(context, token)
        launch(NonCancellable) {
            try {
                if (repository.isCustomerIdentified()) updateUserInternal(getUser())
                callback?.onSuccess(token)
            } catch (err: Exception) {
                callback?.onError(err.localizedMessage ?: "unknown error")
            }
        }
    }

    fun trackEvent(eventName: String, properties: Map<String, Any>?, callback: Callback<Any>?) {
        // For an unidentified customer it returns without calling the callback at all.
        if (repository.isCustomerIdentified().not()) {
            return
        }
        launch(NonCancellable) {
            try {
                // A null properties map is sent as an empty map.
                val response = repository.requestWithParams(eventName, properties.orEmpty())
                callback?.onSuccess(response)
            } catch (err: Exception) {
                err.printStackTrace()
                callback?.onError(err.localizedMessage ?: "Can't track event. Something went wrong.")
            }
        }
    }

    fun sendMessage(message: String?, isAdditionalRequest: Boolean, callback: Callback<String>?) {
        // A null message fails at once with "error_empty_message" and starts no coroutine.
        if (message == null) {
            callback?.onError("error_empty_message")
            return
        }

        launch {
            try {
                if (repository.getCurrentUser() == null) {
                    // With no current user, the update runs with null, and updateUserInternal then
                    // looks up getUser itself.
                    updateUserInternal(user = null)
                }
                // An additional request sends a null chat id; otherwise the message goes to the
                // last chat.
                val chatId = repository.getCustomerRepository().getLastChat().takeIf { isAdditionalRequest.not() }
                messagesSender.sendText(chatId = chatId, text = message)
                // The result listener is attached only after sendText returns, and each call adds
                // a new one.
                messagesSender.addListener(MessageSendListener(callback, this@ChatController))

            } catch (err: Exception) {
                Logger.error("sendMessage", err.localizedMessage ?: err.stackTrace)
                callback?.onError("error_message_sending")
            }
        }
    }

    /**
     * The old state is recorded in previousState before it is replaced, and every change, even to
     * the same value, is reported through Analytics.sendState.
     */
    private fun setState(state: SyneVik.State) {
        previousState = this.state
        this.state = state
        Analytics.sendState(context, state)
    }
}
