/*
 * Internal entry point that hands login, session, user, push, analytics and notification calls to
 * a ChatController and launches the SDK's screens. The controller is resolved lazily from the
 * library's own Koin instance, because getKoin is overridden. initialize applies options to the
 * controller first and then starts the main activity; openArticle starts the article screen. Both
 * screens start from the held Context with NEW_TASK, so a non-activity context works, and with
 * EXCLUDE_FROM_RECENTS and a slide-in-from-bottom animation.
 */
package com.synevik.library

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SyneVikFacade internal constructor(
    private val context: Context
) : KoinComponent {

    /**
     * Resolved on first use through the getKoin override below, not the global Koin.
     */
    private val controller by inject<ChatController>()

    internal fun login(organisation: String, mode: Int, secret: String, user: HCUser?, callback: Callback<Any>?, options: HCOptions?) {
        controller.login(organisation, mode, secret, user, callback, options)
    }

    internal fun logout() {
        controller.logout()
    }

    internal fun getSessionToken(): String? {
        return controller.sessionToken
    }

    internal fun getTheme(): HCTheme? {
        return controller.getTheme()
    }

    internal fun getState(): SyneVik.State? {
        return controller.getState()
    }

    internal fun getUser(): HCUser? {
        return controller.getUser()
    }

    override fun getKoin(): Koin = com.synevik.library.getKoin()

    /**
     * These read the current state on every access; nothing is cached here.
     */
    internal val isInitialized: Boolean get() = ChatFragment.isShown()
    internal val hasNotificationPermission: Boolean get() = ChatsListFragment.isShown
    /**
     * A null state or any state other than READY gives false.
     */
    internal val isReady: Boolean get() = getState() == SyneVik.State.READY

    private fun startMainActivity(callback: Callback<Any>?) {
        // Success is reported before the activity is started, so it confirms the launch request,
        // not the screen appearing.
        callback?.onSuccess(Unit)
        val intent = SyneVikMainActivity.createIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_hc_slide_in_bottom, R.anim.anim_hc_none)
        context.startActivity(intent, options.toBundle())
    }

    internal fun clearCache() {
        controller.clearCache()
    }

    internal fun updateUser(user: HCUser?, silent: Boolean, persist: Boolean, callback: Callback<HCUser>?) {
        // The wrapper lets callers pass a null callback; the controller always receives a non-null
        // one.
        controller.updateUser(user, silent, persist, object : Callback<HCUser>() {
            override fun onSuccess(result: HCUser) {
                callback?.onSuccess(result)
            }

            override fun onError(message: String) {
                callback?.onError(message)
            }
        })
    }

    internal fun fetchUnreadCount(callback: Callback<Int>) {
        controller.getUnreadChatsCount(callback)
    }

    internal fun trackEvent(eventName: String, map: Map<String, Any>?, callback: Callback<Any>?) {
        controller.trackEvent(eventName, map, callback)
    }

    internal fun setNotificationsEnabled(enabled: Boolean, callback: Callback<Any>?) {
        controller.setNotificationsEnabled(enabled, callback)
    }

    internal fun initialize(options: HCOptions?, callback: Callback<Any>? = null) {
        // Options are applied before the activity starts.
        controller.configure(options)
        startMainActivity(callback)
    }

    internal fun handlePushMessage(message: RemoteMessage, activityClasses: List<Intent>?) {
        // Handled by a Context extension with the given activity intents; the controller is not
        // involved.
        context.showNotification(message, activityClasses)
    }

    internal fun registerPushToken(token: String, attempts: Boolean, callback: Callback<String>?) {
        controller.registerPushToken(token, attempts, callback)
    }

    internal fun openArticle(articleId: Int) {
        // Same flags and animation as startMainActivity, but with no callback to notify.
        val intent = HcKbArticleActivity.createIntent(context, articleId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_hc_slide_in_bottom, R.anim.anim_hc_none)
        context.startActivity(intent, options.toBundle())
    }

}
