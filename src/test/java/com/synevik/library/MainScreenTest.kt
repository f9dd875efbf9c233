package com.synevik.library

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The support screen and its chats list (J3, J15), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
internal class MainScreenTest : SdkSessionTest() {

    private val organization get() = server.organization("acme")

    /** Gives the signed-in customer chats [ids] on the stand-in, each with an agent's message. */
    private fun chats(ids: IntRange) = ids.map { id -> chat(id, listOf("Answer $id")) }

    private fun openSupportScreen(): SyneVikMainActivity {
        SyneVik.showChatScreen()
        val intent = startedActivity()
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
    }

    /** The chats list once it holds [count] chats, or after five seconds. */
    private fun SyneVikMainActivity.chatsShown(count: Int): List<ChatItem> {
        // The wait needs the exact count, so it keeps waiting while the list is short or holds
        // extra rows.
        waitFor { (findViewById<RecyclerView>(R.id.chats_list)?.adapter as? ChatsAdapter)?.items?.size == count }
        return (findViewById<RecyclerView>(R.id.chats_list)?.adapter as? ChatsAdapter)?.items.orEmpty()
    }

    @Test
    fun theSupportScreenListsTheCustomersChats() {
        login()
        chats(1..3)
        val shown = openSupportScreen().chatsShown(3)

        assertEquals(setOf(1, 2, 3), shown.map { it.chatId }.toSet())
        assertEquals("Answer 2", shown.single { it.chatId == 2 }.lastMessage?.text)
        // Screen events go out as app broadcasts with action "HC_EVENTS", each carrying its type
        // under HC_EVENT_TYPE.
        val opened = shadowOf(app).broadcastIntents.filter { it.action == "HC_EVENTS" }.map { it.getSerializableExtra("HC_EVENT_TYPE") }
        assertTrue(SyneVik.Event.SCREEN_OPENED in opened)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        login()
        chats(1..25)
        val screen = openSupportScreen()
        // Of the 25 chats, the first page holds 20.
        assertEquals(20, screen.chatsShown(20).size)

        // 100,000 px is far past 20 rows, so the list reaches its last item and asks for the next
        // page.
        screen.findViewById<RecyclerView>(R.id.chats_list).scrollBy(0, 100_000)
        // Together the two pages give all 25 chats, matched as a set.
        assertEquals((1..25).toSet(), screen.chatsShown(25).map { it.chatId }.toSet())
    }

    @Test
    fun aListLoadedAgainWhileTheCustomerScrollsShowsEachChatOnce() {
        login()
        chats(1..25)
        SyneVik.showChatScreen()
        val controller = Robolectric.buildActivity(SyneVikMainActivity::class.java, startedActivity()).setup()
        val screen = controller.get()
        screen.chatsShown(20)
        val listRequests = { requests("GET", Regex("/new-api/customer/chat")).size }
        val before = listRequests()

        // Back on the list, it loads its first page again; the customer scrolls to its end before that is in.
        controller.pause().resume()
        screen.findViewById<RecyclerView>(R.id.chats_list).scrollBy(0, 100_000)
        // Waiting for the new list request makes the scroll land before that reload is in.
        waitFor { listRequests() > before }

        val shown = screen.chatsShown(20).map { it.chatId }
        // After the reload, the list goes back to one page of 20.
        assertEquals(20, shown.size)
        // The list equals its distinct self only if no chat shows twice after the reload and the
        // scroll's page meet.
        assertEquals(shown.distinct(), shown)
    }

    /** Signs in with chats 1 and 2 and opens the support screen, once it lists them and its socket is open. */
    private fun openTwoChatsWithTheSocket(): SyneVikMainActivity {
        login()
        chats(1..2)
        // Waits for an open socket, so events emitted next have a connection to arrive on.
        return openSupportScreen().apply { chatsShown(2); waitFor { organization.openSockets > 0 } }
    }

    @Test
    fun anAgentComingOnlineRedrawsTheListOnceTheDelayHasPassed() {
        val screen = openTwoChatsWithTheSocket()
        var redrawn = 0
        screen.findViewById<RecyclerView>(R.id.chats_list).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawn++ }
        })

        // Agent 7 comes online. The list must redraw once, and only after a delay.
        organization.emit("user_changed", JsonObject().apply { addProperty("id", 7); addProperty("online", true) })
        // The main looper's clock moves on in steps while the socket's event comes in.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(20) }
        // Exactly one onChanged, not one per clock step or per event.
        assertEquals(1, redrawn)
    }

    @Test
    fun aChatCreatedOnTheServerAppearsThroughTheSocket() {
        val screen = openTwoChatsWithTheSocket()

        organization.emit("chat_created", chats(3..3).single().json())
        // The chat from the socket goes to the top of the list.
        assertEquals(3, screen.chatsShown(3).first().chatId)
    }

    @Test
    fun aKnowledgeBaseOnlyApplicationOpensOnTheKnowledgeBase() {
        organization.attributes.addProperty("tabs_option", 2)
        login()
        val screen = openSupportScreen()
        waitFor { screen.supportFragmentManager.findFragmentById(R.id.fragment_container) is HcKbHostFragment }

        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragment_container) is HcKbHostFragment)
    }
}
