/*
 * Checks that SocketRepository passes a "message_added" event pushed by StandInServer to a
 * registered listener as a MessageQuery. Each test instance starts its own server, and @After
 * shuts it down. The test registers a collecting listener and connects to "acme". It then waits
 * until both sides see the connection before the server emits, and idles the main looper while
 * polling so queued callbacks can run.
 */
package com.synevik.library

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J32: the realtime socket, as SocketModule builds it, hands the server's events to its listeners. */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    private val server = StandInServer.start()

    @After
    fun stop() = server.shutdown()

    /**
     * Polls every 20 ms for up to 5 seconds and returns quietly on timeout, leaving the assertions
     * that follow to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun aMessageEventReachesTheListener() {
        AppConfig.domain = "test"
        val socket = SocketRepository(Gson())
        val added = mutableListOf<MessageQuery>()
        socket.addListener(object : SocketRepository.Listener {
            override fun onMessageAdded(message: MessageQuery) {
                added += message
            }
        })
        socket.connect("acme", 4)
        // Also waits for the server to count an open socket, so the event emitted below has a
        // connection to reach.
        waitFor { socket.isConnected() && server.organization("acme").openSockets > 0 }
        assertTrue(socket.isConnected())

        server.organization("acme").emit("message_added", JsonObject().apply {
            addProperty("id", 31)
            addProperty("chat", 7)
        })
        waitFor { shadowOf(Looper.getMainLooper()).idle(); added.isNotEmpty() }
        // single() also fails if the event arrived more than once.
        assertEquals(7, added.single().chat)
        assertEquals(31, added.single().id)
    }
}
