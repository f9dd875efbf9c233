package com.synevik.library

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J2 log-in through the public object, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val server = StandInServer.start()

    init {
        val app = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @After
    fun stop() = server.shutdown()

    /** Runs the main looper until [done] or five seconds pass. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun login(secret: String): String {
        var outcome = ""
        SyneVik.initialize("acme", 4, secret, HCUser.Builder().withUserId("u-1").withName("Ann Lee").build(), object : Callback<Any>() {
            override fun onSuccess(result: Any) { outcome = "ok" }
            override fun onError(message: String) { outcome = "error" }
        })
        waitFor { outcome.isNotEmpty() }
        return outcome
    }

    @Test
    fun logInRegistersTheDeviceAndAnswers() {
        assertEquals("ok", login("acme-app-secret"))
        assertTrue(server.requests.any { it.method == "POST" && it.path == "/api/v2/devices" })
    }

    @Test
    fun aWrongSecretIsAnInitializationError() {
        assertEquals("error", login("wrong"))
        waitFor { SyneVik.getState() == SyneVik.State.ERROR_INITIALIZATION }
        assertEquals(SyneVik.State.ERROR_INITIALIZATION, SyneVik.getState())
    }
}
