/*
 * Exercises SyneVik's public session calls against the server that SdkSessionTest starts, then
 * reads the requests it recorded and the state, user and broadcasts the SDK holds. login waits for
 * the initialize callback through await, which returns the result or a string starting with
 * "error:". The base class logs out and clears the cache after each test, so each test here starts
 * signed out. The keep-alive test also makes the process look foregrounded and moves the main
 * looper's clock forward to run delayed work.
 */
package com.synevik.library

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context
import android.os.Looper
import com.google.gson.JsonObject
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Session jobs through the public object, against the stand-in server (J2, J4–J9, J12–J14, J32). */
@RunWith(RobolectricTestRunner::class)
internal class SessionTest : SdkSessionTest() {

    @Test
    fun logInRegistersTheDeviceAndBroadcastsReady() {
        // login's answer is a String only when initialization failed.
        assertTrue(login() !is String)
        waitFor { SyneVik.getState() == SyneVik.State.READY }

        assertEquals(1, requests("POST", Regex("/api/v2/devices")).size)
        assertEquals("u-1", SyneVik.getUser()?.userId)
        assertNotNull(SyneVik.getSessionToken())
        val states = shadowOf(app).broadcastIntents.filter { it.action == "HC_STATE" }.map { it.getSerializableExtra("HC_STATE_TYPE") }
        // The last two HC_STATE broadcasts are LOADING then READY, in that order.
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
        // The answer is the updated user, and exactly one PATCH to the device record carries the
        // new name.
        val updated = await<HCUser> { SyneVik.updateUser(user("Ann Smith"), callback = it) } as HCUser

        assertEquals("Ann Smith", updated.name)
        val patch = requests("PATCH", Regex("/api/v2/devices/\\d+")).single()
        assertTrue(patch.body.readUtf8().contains("Ann Smith"))
        assertEquals("Ann Smith", SyneVik.getUser()?.name)
    }

    @Test
    fun aBlockedCustomerEndsInTheBlockedState() {
        login()
        // The customer is flagged as blocked on the server after login, so the next update answers
        // user_blocked and the state becomes ERROR_BLOCKED_USER.
        server.organization("acme").customers.single().addProperty("blocked", true)

        assertEquals("error:user_blocked", await<HCUser> { SyneVik.updateUser(user(), callback = it) })
        assertEquals(SyneVik.State.ERROR_BLOCKED_USER, SyneVik.getState())
    }

    @Test
    fun theUnreadCountIsTheServersCount() {
        login()
        server.organization("acme").run {
            // One chat with one agent message counts as one unread chat.
            chats += server.Chat(1, customers.single()).apply { add(JsonObject().apply { addProperty("text", "Hi"); addProperty("from", "agent") }) }
        }

        assertEquals(1, await<Int> { SyneVik.getUnreadChatsCount(it) })
    }

    @Test
    fun anEventIsSentOnlyForAnIdentifiedCustomer() {
        // Before login, trackEvent without a callback sends no event request. After login, the
        // callback gets the event's name and one request carries it.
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
        // The callback answers with the token, which is stored as the device record's device_id.
        assertEquals("push-123", await<String> { SyneVik.registerPushToken("push-123", it) })

        val patch = requests("PATCH", Regex("/api/v2/devices/\\d+")).single().body.readUtf8()
        assertTrue(patch, patch.contains("\"device_id\":\"push-123\""))
    }

    @Test
    fun logOutEndsTheServerSessionAndForgetsTheCustomer() {
        login()
        SyneVik.logout()
        // Logging out clears the user, returns the state to READY, and sends a DELETE to the
        // customer auth path.
        waitFor { SyneVik.getUser() == null && SyneVik.getState() == SyneVik.State.READY }

        assertNull(SyneVik.getUser())
        assertFalse(requests("DELETE", Regex("/new-api/customer/auth")).isEmpty())
    }

    @Test
    fun theKeepAliveLoopSignsInAgainWhileNotificationsAreOff() {
        val devices = Regex("/api/v2/devices")
        // The loop checks that the app is in the foreground, through the context the SDK started with.
        val context = getKoin().get<Context>()
        // The process is reported as foregrounded under the SDK's own context.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(context.packageName, 1, null).apply { importance = IMPORTANCE_FOREGROUND }
        ))
        SyneVik.setNotificationsEnabled(true)
        login()
        val before = requests("POST", devices).size
        // Advances the main looper's clock by 31 seconds, so any delayed loop step due in that
        // time runs. With notifications on, no new device POST follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { requests("POST", devices).size > before }
        assertEquals(before, requests("POST", devices).size)

        SyneVik.setNotificationsEnabled(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { requests("POST", devices).size > before }
        // With notifications off, the same 31 seconds bring exactly one new device registration.
        assertEquals(before + 1, requests("POST", devices).size)
    }

    @Test
    fun optionsGivenAtLogInAreKeptUntilTheCacheIsCleared() {
        val theme = HCTheme.Builder(HCTheme.Type.DEFAULT).setMainColor(R.color.hc_main_dark).build()
        login(options = HCOptions.Builder().setTheme(theme).build())
        // The theme's main colour is read back through the toolbar area until clearCache drops it.
        assertEquals(R.color.hc_main_dark, SyneVik.getTheme()?.toolbarArea?.customMainColor)

        SyneVik.clearCache()
        assertNull(SyneVik.getTheme()?.toolbarArea?.customMainColor)
    }
}
