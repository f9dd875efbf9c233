package com.synevik.library

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.google.gson.JsonObject
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Session jobs through the public object, against the stand-in server (J2, J4–J9, J12–J14, J32). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val server = StandInServer.start()
    private val app = RuntimeEnvironment.getApplication()

    init {
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @After
    fun stop() {
        SyneVik.logout()
        waitFor { SyneVik.getState() == SyneVik.State.READY }
        SyneVik.clearCache()
        server.shutdown()
    }

    /** Runs the main looper until [done] or five seconds pass. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Collects what a callback answers: the result, or "error:" and the message. */
    private class Answer<T : Any> : Callback<T>() {
        var value: Any? = null
        override fun onSuccess(result: T) { value = result }
        override fun onError(message: String) { value = "error:$message" }
    }

    private fun <T : Any> await(call: (Callback<T>) -> Unit): Any? {
        val answer = Answer<T>()
        call(answer)
        waitFor { answer.value != null }
        return answer.value
    }

    private fun user(name: String = "Ann Lee") = HCUser.Builder().withUserId("u-1").withName(name).build()

    private fun login(secret: String = "acme-app-secret", options: HCOptions? = null) =
        await<Any> { SyneVik.initialize("acme", 4, secret, user(), it, options) }

    private fun requests(method: String, path: Regex) = server.requests.filter { it.method == method && path.matches(it.path!!.substringBefore('?')) }

    @Test
    fun logInRegistersTheDeviceAndBroadcastsReady() {
        assertTrue(login() !is String)
        waitFor { SyneVik.getState() == SyneVik.State.READY }

        assertEquals(1, requests("POST", Regex("/api/v2/devices")).size)
        assertEquals("u-1", SyneVik.getUser()?.userId)
        assertNotNull(SyneVik.getSessionToken())
        val states = shadowOf(app).broadcastIntents.filter { it.action == "HC_STATE" }.map { it.getSerializableExtra("HC_STATE_TYPE") }
        assertEquals(listOf(SyneVik.State.LOADING, SyneVik.State.READY), states.takeLast(2))
    }

    @Test
    fun aWrongSecretIsAnInitializationError() {
        assertTrue((login("wrong") as String).startsWith("error:"))
        waitFor { SyneVik.getState() == SyneVik.State.ERROR_INITIALIZATION }
        assertEquals(SyneVik.State.ERROR_INITIALIZATION, SyneVik.getState())
    }

    @Test
    fun anUpdatedCustomerIsSentToTheDeviceRecord() {
        login()
        val updated = await<HCUser> { SyneVik.updateUser(user("Ann Smith"), callback = it) } as HCUser

        assertEquals("Ann Smith", updated.name)
        val patch = requests("PATCH", Regex("/api/v2/devices/\\d+")).single()
        assertTrue(patch.body.readUtf8().contains("Ann Smith"))
        assertEquals("Ann Smith", SyneVik.getUser()?.name)
    }

    @Test
    fun aBlockedCustomerEndsInTheBlockedState() {
        login()
        server.organization("acme").customers.single().addProperty("blocked", true)

        assertEquals("error:user_blocked", await<HCUser> { SyneVik.updateUser(user(), callback = it) })
        assertEquals(SyneVik.State.ERROR_BLOCKED_USER, SyneVik.getState())
    }

    @Test
    fun theUnreadCountIsTheServersCount() {
        login()
        server.organization("acme").run {
            chats += server.Chat(1, customers.single()).apply { add(JsonObject().apply { addProperty("text", "Hi"); addProperty("from", "agent") }) }
        }

        assertEquals(1, await<Int> { SyneVik.getUnreadChatsCount(it) })
    }

    @Test
    fun anEventIsSentOnlyForAnIdentifiedCustomer() {
        SyneVik.trackEvent("opened_cart", mapOf("items" to 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(requests("POST", Regex("/api/v2/devices/\\d+/events")).isEmpty())

        login()
        assertEquals("opened_cart", await<Any> { SyneVik.trackEvent("opened_cart", mapOf("items" to 2), it) })
        val event = requests("POST", Regex("/api/v2/devices/\\d+/events")).single().body.readUtf8()
        assertTrue(event, event.contains("opened_cart"))
    }

    @Test
    fun aPushTokenGoesToTheDeviceRecord() {
        login()
        assertEquals("push-123", await<String> { SyneVik.registerPushToken("push-123", it) })

        val patch = requests("PATCH", Regex("/api/v2/devices/\\d+")).single().body.readUtf8()
        assertTrue(patch, patch.contains("\"device_id\":\"push-123\""))
    }

    @Test
    fun logOutEndsTheServerSessionAndForgetsTheCustomer() {
        login()
        SyneVik.logout()
        waitFor { SyneVik.getUser() == null && SyneVik.getState() == SyneVik.State.READY }

        assertNull(SyneVik.getUser())
        assertFalse(requests("DELETE", Regex("/new-api/customer/auth")).isEmpty())
    }

    @Test
    fun theKeepAliveLoopSignsInAgainWhileNotificationsAreOff() {
        val devices = Regex("/api/v2/devices")
        // The loop checks that the app is in the foreground, through the context the SDK started with.
        val context = getKoin().get<Context>()
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(context.packageName, 1, null).apply { importance = IMPORTANCE_FOREGROUND }
        ))
        SyneVik.setNotificationsEnabled(true)
        login()
        val before = requests("POST", devices).size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { requests("POST", devices).size > before }
        assertEquals(before, requests("POST", devices).size)

        SyneVik.setNotificationsEnabled(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { requests("POST", devices).size > before }
        assertEquals(before + 1, requests("POST", devices).size)
    }

    @Test
    fun optionsGivenAtLogInAreKeptUntilTheCacheIsCleared() {
        val theme = HCTheme.Builder(HCTheme.Type.DEFAULT).setMainColor(R.color.hc_main_dark).build()
        login(options = HCOptions.Builder().setTheme(theme).build())
        assertEquals(R.color.hc_main_dark, SyneVik.getTheme()?.toolbarArea?.customMainColor)

        SyneVik.clearCache()
        assertNull(SyneVik.getTheme()?.toolbarArea?.customMainColor)
    }
}
