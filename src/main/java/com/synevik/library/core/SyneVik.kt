package com.synevik.library.core

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.AppConfig
import com.synevik.library.FilePickerSettings
import com.synevik.library.SyneVikFacade
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The SDK's public entry object: the host app calls it, and it hands each call to the facade. The
 * host app reads the SDK's state and events from the broadcasts HC_STATE and HC_EVENTS, whose
 * extras hold these types.
 */
object SyneVik {

    /** The SDK's own Koin container, apart from any the host app runs. */
    internal lateinit var koinApp: KoinApplication
        private set

    /**
     * Set in initService. Any call here before that throws UninitializedPropertyAccessException.
     */
    private lateinit var facade: SyneVikFacade

    /** Sets the SDK up at app start; the SDK's content provider calls it. */
    internal fun initService(context: Context) {
        // A second call keeps the first container and facade.
        if (::koinApp.isInitialized) return
        // koinApplication, unlike startKoin, registers no global container, so the host's own Koin
        // stays untouched.
        koinApp = koinApplication {
            androidContext(context)
            modules(
                AppConfig.networkModule, AppConfig.databaseModule, AppConfig.storageModule, AppConfig.socketModule,
                AppConfig.repositoryModule, AppConfig.coreModule, AppConfig.replacementModule, AppConfig.customerModule,
                AppConfig.preChatModule, AppConfig.appModule
            )
        }
        facade = SyneVikFacade(context)
        // Files the SDK shares go through the provider its manifest brings into the host's, named
        // after the host's application id.
        FilePickerSettings.setSourceName("${context.packageName}.synevik.fileprovider")
    }

    /** Signs the app in to the organisation's application, optionally as [user], and connects the chat. */
    @JvmStatic
    @JvmOverloads
    fun initialize(organization: String, applicationId: Int, secret: String, user: HCUser? = null,
                   callback: Callback<Any>? = null, options: HCOptions? = null) =
        facade.login(organization, applicationId, secret, user, callback, options)

    @JvmStatic
    fun logout() = facade.logout()

    @JvmStatic
    fun getSessionToken(): String? = facade.getSessionToken()

    @JvmStatic
    fun getTheme(): HCTheme? = facade.getTheme()

    @JvmStatic
    fun getState(): State? = facade.getState()

    @JvmStatic
    fun getUser(): HCUser? = facade.getUser()

    /**
     * Java callers read this as SyneVik.INSTANCE.currentUser(). Kotlin callers read user.
     */
    @get:JvmName("currentUser")
    val user: HCUser? get() = getUser()

    @JvmStatic
    fun isInitialized(): Boolean = facade.isInitialized

    @JvmStatic
    fun hasNotificationPermission(): Boolean = facade.hasNotificationPermission

    @JvmStatic
    fun isReady(): Boolean = facade.isReady

    @JvmStatic
    fun clearCache() = facade.clearCache()

    @JvmStatic
    @JvmOverloads
    fun updateUser(user: HCUser?, silent: Boolean = false, persist: Boolean = false, callback: Callback<HCUser>? = null) =
        facade.updateUser(user, silent, persist, callback)

    /**
     * The count arrives through the callback, not as a return value.
     */
    @JvmStatic
    fun getUnreadChatsCount(callback: Callback<Int>) = facade.fetchUnreadCount(callback)

    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, data: Map<String, Any>? = null, callback: Callback<Any>? = null) =
        facade.trackEvent(eventName, data, callback)

    @JvmStatic
    @JvmOverloads
    fun setNotificationsEnabled(enabled: Boolean, callback: Callback<Any>? = null) =
        facade.setNotificationsEnabled(enabled, callback)

    /** Opens the support screen with [options]. */
    @JvmStatic
    @JvmOverloads
    fun showChatScreen(options: HCOptions? = null, callback: Callback<Any>? = null) = facade.initialize(options, callback)

    /** Shows an SDK push as a notification whose tap opens the given host screens, then the chat. */
    @JvmStatic
    @JvmOverloads
    fun showNotification(message: RemoteMessage, activityIntents: List<Intent>? = null) =
        facade.handlePushMessage(message, activityIntents)

    /**
     * The facade's second argument is always true here.
     */
    @JvmStatic
    @JvmOverloads
    fun registerPushToken(token: String, callback: Callback<String>? = null) = facade.registerPushToken(token, true, callback)

    @JvmStatic
    fun openArticle(articleId: Int) = facade.openArticle(articleId)

    /**
     * The states the SDK reports through HC_STATE.
     */
    enum class State {
        IDLE,
        LOADING,
        READY,
        HIDDEN,
        ERROR_BLOCKED_USER,
        ERROR_INITIALIZATION;

        // Only these two are errors. HIDDEN and the others are not.
        val isError: Boolean get() = this == ERROR_BLOCKED_USER || this == ERROR_INITIALIZATION
    }

    /**
     * The events the SDK reports through HC_EVENTS.
     */
    enum class Event {
        ON_UNREAD_COUNT_CHANGED,
        MESSAGE_SENDING,
        ON_FIREBASE_NOTIFICATION,
        SCREEN_OPENED,
        SCREEN_CLOSED,
        ON_IMAGE_URL,
        ON_ANY_OTHER_URL
    }

    enum class Screen {
        CHATS_LIST,
        PRE_CHAT_FORM,
        FILE_PICKER,
        IMAGE_PREVIEW
    }
}
