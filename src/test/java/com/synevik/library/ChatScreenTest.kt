/*
 * Drives the SDK's chat screen inside Robolectric against the server inherited from
 * SdkSessionTest, seeding chats on its "acme" organization, opening the screen, then checking both
 * what the views show and what the server received. Each test signs in, through login or
 * openOneLineChat, before it seeds or opens a chat. The tests then poll the screen's texts or the
 * server's state with waitFor, since loading and sending do not finish within the call that starts
 * them. The main looper's clock is moved on by hand where the screen acts after a delay, such as
 * the message time, the closed-chat panel and the offline retry.
 */
package com.synevik.library

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The chat screen (J16, J17, J33), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
internal class ChatScreenTest : SdkSessionTest() {

    /**
     * A getter, so server.organization("acme") is evaluated on every use; every assertion on
     * chats, sockets and attributes goes through it.
     */
    private val organization get() = server.organization("acme")

    /** A chat of the signed-in customer on the stand-in with [count] messages from an agent. */
    private fun chat(id: Int, count: Int) = chat(id, (1..count).map { "Line $it" })

    /** Signs in and opens chat 1 with one agent's line in it, once the line shows. */
    private fun openOneLineChat(): SyneVikMainActivity {
        login()
        chat(1, 1)
        // texts waits until exactly one message text shows, so callers start from a loaded chat
        // rather than a still-empty list.
        return openChat(1).apply { texts { it.size == 1 } }
    }

    /** A view of the open chat's screen, such as its toolbar's actions. */
    private fun SyneVikMainActivity.chatView(id: Int): View =
        supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single().requireView().findViewById(id)

    @Test
    fun aChatOpensOnItsNewestMessagesAndPagesBack() {
        login()
        chat(1, 30)
        val screen = openChat(1)
        assertEquals((30 downTo 11).map { "Line $it" }, screen.texts { it.size == 20 })

        // A scroll far past the top reaches the list's end and so loads the older page; after it
        // all 30 lines show, and the screen has sent the chat's read request.
        screen.findViewById<RecyclerView>(R.id.messages).scrollBy(0, -100_000)
        assertEquals((30 downTo 1).map { "Line $it" }, screen.texts { it.size == 30 })
        assertTrue(requests("PUT", Regex("/new-api/customer/chat/1/read")).isNotEmpty())
    }

    @Test
    fun aTextSentInTheChatReachesTheServer() {
        val screen = openOneLineChat()

        screen.findViewById<EditText>(R.id.edtMsg).setText("Where is my order?")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        // The server's copy is waited on first: two messages means the agent's line plus the one
        // just sent.
        waitFor { organization.chats.single().messages.size == 2 }
        assertEquals("Where is my order?", organization.chats.single().messages.last()["text"].asString)
        // first() is the newest message, because the list is ordered newest first.
        assertEquals("Where is my order?", screen.texts { it.size == 2 }.first())
        // The customer's row tells the message's time of day beside its words.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Walks up from the matching text view through its parents to the enclosing message
        // container, since the time view belongs to that row and not to the text view itself.
        val row = all<TextView>(screen.findViewById(R.id.messages)).first { it.text.toString() == "Where is my order?" }.let { text ->
            generateSequence(text as View) { it.parent as? View }.first { it.id == R.id.main_message_container }
        }
        // The time is matched loosely, one or two hour digits, a colon, two minute digits, then
        // anything, so both 9:05 and 9:05 AM pass whatever the clock format.
        assertTrue(Regex("\\d{1,2}:\\d{2}.*").matches(row.findViewById<TextView>(R.id.hc_text_group_chat_time).text))
    }

    @Test
    fun aMessageFromTheSocketAppears() {
        login()
        val chat = chat(1, 1)
        val screen = openChat(1)
        screen.texts { it.size == 1 }
        // The event is emitted only once the screen's socket is connected, so it has a connection
        // to reach.
        waitFor { organization.openSockets > 0 }

        // The value chat.add returns, the server's record of the new agent message, is the payload
        // of the message_added event.
        organization.emit("message_added", chat.add(JsonObject().apply { addProperty("text", "Hello again"); addProperty("from", "agent") }))
        assertEquals("Hello again", screen.texts { it.size == 2 }.first())
    }

    @Test
    fun textLeftInTheInputComesBackAsTheChatsDraft() {
        login()
        chat(9, 1)
        // Built by hand with the chat id in the "id" extra so the controller can later be paused,
        // stopped and destroyed with text still in the input.
        val first = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(app).putExtra("id", 9)).setup()
        first.get().texts { it.size == 1 }
        first.get().findViewById<EditText>(R.id.edtMsg).setText("Half a thought")
        first.pause().stop().destroy()
        waitFor { server.requests.isEmpty() }

        val again = openChat(9)
        again.texts { it.size == 1 }
        // The draft is put back some time after the chat loads, so the input is polled rather than
        // read once.
        waitFor { again.findViewById<EditText>(R.id.edtMsg).text.toString() == "Half a thought" }
        assertEquals("Half a thought", again.findViewById<EditText>(R.id.edtMsg).text.toString())
    }

    @Test
    fun aTextSentFromANewChatStartsAChatOnTheServer() {
        login()
        val screen = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(app)).setup().get()
        // Without a chat id in the intent the main activity opens on its list, and the create-chat
        // button shows only after that has loaded.
        waitFor { screen.findViewById<View>(R.id.create_chat_button_container) != null }
        screen.findViewById<View>(R.id.create_chat_button_container).performClick()
        waitFor { screen.findViewById<EditText>(R.id.edtMsg) != null }

        screen.findViewById<EditText>(R.id.edtMsg).setText("I need help")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        // The server has no chat before the first text is sent, so a non-empty list shows that
        // sending created one.
        waitFor { organization.chats.isNotEmpty() }
        assertEquals("I need help", organization.chats.single().messages.first()["text"].asString)
    }

    @Test
    fun aTextSentOfflineWaitsAndGoesWhenTheNetworkIsBack() {
        val screen = openOneLineChat()
        // The sender checks the network through the context the SDK started with.
        val manager = getKoin().get<Context>().getSystemService(ConnectivityManager::class.java)
        // The shadow lets the test set the active network to null, which is how the test takes the
        // device offline; the connected info is kept to restore later.
        val network = shadowOf(manager)
        val connected = manager.activeNetworkInfo
        network.setActiveNetworkInfo(null)

        screen.findViewById<EditText>(R.id.edtMsg).setText("Sent from a tunnel")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second offline the server still holds only the agent's line, so the text was
        // held back rather than sent.
        assertEquals(1, organization.chats.single().messages.size)

        // Restoring the saved network info and then moving the clock on lets the held message go
        // out; waitFor covers the send itself.
        network.setActiveNetworkInfo(connected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { organization.chats.single().messages.size == 2 }
        assertEquals("Sent from a tunnel", organization.chats.single().messages.last()["text"].asString)
    }

    @Test
    fun theToolbarsCloseActionEndsTheChat() {
        val screen = openOneLineChat()

        screen.chatView(R.id.action_close).performClick()
        // 5 is the status the server has recorded for the chat once the close action is handled.
        waitFor { organization.chats.single().fields["status"].asInt == 5 }
        assertEquals(5, organization.chats.single().fields["status"].asInt)
    }

    @Test
    fun theChatMenuOffersNoEndWhereTheSettingsForbidIt() {
        // Set before openOneLineChat signs in, so the setting is on the organization when the SDK
        // reads its attributes.
        organization.attributes.addProperty("disable_end_chat_option", true)
        val screen = openOneLineChat()

        screen.chatView(R.id.action_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The more action opens a dialog; its texts are filtered down to the end-chat label, and
        // none may be found.
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(emptyList<String>(), all<TextView>(menu).map { it.text.toString() }.filter { it == app.getString(R.string.hc_action_end_chat) })
    }

    @Test
    fun aClosedUnratedChatAsksForARatingThatReachesTheServer() {
        login()
        // Status 5 is set before the chat is opened, so the chat loads in that state with no
        // rating yet.
        val chat = chat(1, 1).apply { fields.addProperty("status", 5) }
        val screen = openChat(1)
        screen.texts { it.size == 1 }
        // The closed state is shown half a second after the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val panel = screen.findViewById<View>(R.id.additional_chat)

        // The rating view's action callback is invoked directly with 3 instead of touching the
        // view.
        all<RatingView>(panel).single().action!!(3)
        // Before the rating arrives the field may be missing or JSON null; both give null here, so
        // waitFor keeps polling instead of throwing.
        waitFor { chat.fields["rating"]?.takeUnless { it.isJsonNull }?.asInt == 3 }
        assertEquals(3, chat.fields["rating"].asInt)
        // The rated chat puts the rating away.
        waitFor { (panel as AdditionalChatContainer).currentState == AdditionalChatContainer.State.HIDDEN }
        assertEquals(AdditionalChatContainer.State.HIDDEN, (panel as AdditionalChatContainer).currentState)
    }

    @Test
    fun theCustomersMessageIsEditedFromItsMenu() {
        login()
        val chat = chat(1, 1).apply { add(JsonObject().apply { addProperty("text", "Helo"); addProperty("from", "customer") }) }
        val screen = openChat(1)
        screen.texts { it.size == 2 }

        // Clicking the message card opens its menu dialog, and the edit entry is then picked by
        // its label text.
        screen.findViewById<RecyclerView>(R.id.messages).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.hc_card_group_chat_message).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.hc_action_edit))
        assertEquals("Helo", screen.findViewById<EditText>(R.id.edtMsg).text.toString())
        screen.findViewById<EditText>(R.id.edtMsg).setText("Hello")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()

        waitFor { chat.messages.last()["text"].asString == "Hello" }
        // The edit replaces the text of the existing message rather than adding one: there are
        // still two messages, in the same order.
        assertEquals(listOf("Line 1", "Hello"), chat.messages.map { it["text"].asString })
        assertEquals("Hello", screen.texts { it.first() == "Hello" }.first())
    }

    @Test
    fun theFirstMessageOfABroadcastIsMarkedOpened() {
        login()
        // chat(1, 0) gives an empty chat, so the broadcast message is its first and only one.
        chat(1, 0).add(JsonObject().apply {
            addProperty("text", "Spring sale")
            addProperty("from", "agent")
            add("broadcast", JsonObject().apply { addProperty("id", 7); addProperty("type", 1) })
        })
        openChat(1).texts { it.size == 1 }

        waitFor { requests("POST", Regex("/api/v2/auto-messages/opened/7")).isNotEmpty() }
        // Exactly one opened request is expected for broadcast 7, even though the screen is idled
        // again and again while waiting.
        assertEquals(1, requests("POST", Regex("/api/v2/auto-messages/opened/7")).size)
    }

    @Test
    fun theDebugCommandAsksForTheAppsCodeBeforeShowingTheDebugTools() {
        // This is the code the keypad entry must match before the debug view shows.
        organization.attributes.addProperty("api_code", "1234")
        val screen = openOneLineChat()
        val debugTools = screen.findViewById<View>(R.id.debug_view)

        screen.findViewById<EditText>(R.id.edtMsg).setText("/showdebug")
        val keys = screen.findViewById<View>(R.id.keyboard_controller)
        "1235".forEach { click(keys, it.toString()) }
        assertNotEquals(View.VISIBLE, debugTools.visibility)

        "1234".forEach { click(keys, it.toString()) }
        assertEquals(View.VISIBLE, debugTools.visibility)
    }

    @Test
    fun aVideoLinkShowsThePreviewOfItsPage() {
        // Pages are keyed by the address without its scheme, and this HTML gives the linked page
        // an og:title.
        server.pages["www.youtube.com/watch?v=abc"] = """<html><head><meta property="og:title" content="Setting up your account"></head></html>"""
        login()
        chat(1, listOf("Watch https://www.youtube.com/watch?v=abc"))
        val screen = openChat(1)
        screen.texts { it.size == 1 }

        // The chain is nullable because the preview's title view does not exist until the page has
        // been fetched and bound.
        val title = { screen.findViewById<TextView>(R.id.hc_text_url_preview_title)?.text?.toString() }
        waitFor { title() == "Setting up your account" }
        assertEquals("Setting up your account", title())
    }
}
