package com.synevik.library

import android.os.Looper
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J19: a bot holding the chat asks, and the customer answers from the chat screen. */
@RunWith(RobolectricTestRunner::class)
internal class BotWorkflowTest : SdkSessionTest() {

    /**
     * The getter looks the organization up on each use.
     */
    private val organization get() = server.organization("acme")

    /** A chat the bot holds, whose newest message asks with [parameters]; the screen opened on it. */
    private fun botAsks(parameters: String) = chat(1, emptyList()).let { chat ->
        chat.fields.addProperty("locked", true)
        chat.add(JsonObject().apply {
            addProperty("text", "A question")
            addProperty("from", "agent")
            add("parameters", JsonParser.parseString(parameters))
        })
        // The screen is returned only once the question shows.
        chat to openChat(1).also { it.texts { texts -> texts.size == 1 } }
    }

    /**
     * Calls to the workflow gateway are picked out by their Host header.
     */
    private fun gatewayRequests() = server.requests.filter { it.getHeader("Host") == "gateway.synevik.test" }

    private fun customerTexts(chat: com.synevik.standin.StandInServer.Chat) =
        chat.messages.filter { it["from"].asString == "customer" }.map { it["text"].asString }

    /** Sends what the input holds and waits for the chat to keep the customer's answer. */
    private fun SyneVikMainActivity.send(chat: com.synevik.standin.StandInServer.Chat) {
        val answered = customerTexts(chat).size
        findViewById<View>(R.id.btnSendIcon).performClick()
        waitFor { customerTexts(chat).size > answered }
    }

    @Test
    fun aPickedOptionReachesTheGatewayAndShowsAsTheAnswer() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"collection","workflow":"wf-1","options":[{"id":"o1","value":"Billing"},{"id":"o2","value":"Delivery"}]}""")

        click(screen.findViewById(R.id.input), "Delivery")
        waitFor { gatewayRequests().isNotEmpty() }
        // single() also checks the pick went to the gateway exactly once.
        val reply = JsonParser.parseString(gatewayRequests().single().body.readUtf8()).asJsonObject
            .getAsJsonObject("variables").getAsJsonObject("reply")
        // The option's id goes in the reply, not its label.
        assertEquals("o2", reply["option"].asString)
        assertEquals("wf-1", reply["workflowId"].asString)
        assertEquals("Delivery", screen.texts { it.firstOrNull() == "Delivery" }.first())
        assertEquals(listOf("Delivery"), customerTexts(chat))
    }

    @Test
    fun anEmailAnswerIsCheckedBeforeItGoes() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"string","path":["customer","email"],"pattern":"[^@ ]+@[^@ ]+\\.[a-z]+"}""")
        val input = screen.findViewById<EditText>(R.id.edtMsg)
        // The email keyboard comes from the question's path.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, input.inputType)

        // After the @ the pattern needs a dot and letters, so "ann@acme" fails.
        input.setText("ann@acme")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        assertEquals(listOf(app.getString(R.string.hc_error_wrong_email)), all<TextView>(ShadowToast.getLatestToast().view).map { it.text.toString() })
        // The toast's text is white, on the dark background worked out from it.
        assertEquals(listOf(Color.WHITE), all<TextView>(ShadowToast.getLatestToast().view).map { it.currentTextColor })
        // The refused text stays in the input so it can be corrected.
        assertEquals("ann@acme", input.text.toString())

        // "acme.example" has the dot the pattern needs, so this text passes.
        input.setText("ann@acme.example")
        screen.send(chat)
        assertEquals(listOf("ann@acme.example"), customerTexts(chat))
    }

    @Test
    fun aLinkIsTypedOnTheKeyboardForLinks() {
        login()
        val (_, screen) = botAsks("""{"fieldType":"url"}""")
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, screen.findViewById<EditText>(R.id.edtMsg).inputType)
    }

    @Test
    fun aNumberIsTypedOnTheNumberPad() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"number"}""")

        val keys = screen.findViewById<View>(R.id.keyboard_controller)
        // The backspace is drawn in the digits' colour.
        assertEquals(PorterDuffColorFilter(keys.findViewById<TextView>(R.id.hc_num_4).currentTextColor, PorterDuff.Mode.SRC_IN),
            keys.findViewById<ImageView>(R.id.hc_num_backspace).colorFilter)
        // The digit keys append to the input, so 4 then 2 give "42".
        click(keys, "4")
        click(keys, "2")
        screen.send(chat)
        assertEquals(listOf("42"), customerTexts(chat))
    }

    @Test
    fun anAgentTakingOverFromTheBotOpensTheTextInput() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"number"}""")
        // The socket must be open, or the emitted change is missed.
        waitFor { organization.openSockets > 0 }
        val block = screen.findViewById<View>(R.id.message_area_block)
        // The view updates on the main looper, so it is moved on 250 ms per check.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); block.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, block.visibility)

        // Unlocking marks the chat as no longer held by the bot, which hides the block.
        chat.fields.addProperty("locked", false)
        organization.emit("chat_changed", chat.json())
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); block.visibility == View.GONE }
        assertEquals(View.GONE, block.visibility)
    }

    @Test
    fun aDateIsPickedOnTheWheels() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"date"}""")

        val day = all<HcWheelPicker<*>>(screen.findViewById(R.id.keyboard_controller)).first { it.parent is DatePickerView }
        // The key events need focus to reach the wheel. One step down writes the chosen date into
        // the input.
        day.requestFocus()
        day.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        day.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        val picked = screen.findViewById<EditText>(R.id.edtMsg).text.toString()
        // The date has the form dd / dd / yyyy.
        assertTrue(picked, Regex("\\d\\d / \\d\\d / \\d{4}").matches(picked))

        screen.send(chat)
        assertEquals(listOf(picked), customerTexts(chat))
    }

    @Test
    fun eachAnswerGoesOnceWhileThePollRuns() {
        login()
        val (chat, screen) = botAsks("""{"fieldType":"collection","workflow":"wf-1","options":[{"id":"o1","value":"Billing"},{"id":"o2","value":"Delivery"}]}""")
        // The screen stays open: the main looper's clock moves on, so the poll runs every 2 s.
        val step = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(20) }
        val tenSecondsPass = { repeat(40) { step() } }

        click(screen.findViewById(R.id.input), "Delivery")
        waitFor { customerTexts(chat).isNotEmpty() }
        tenSecondsPass()
        // This question reaches the screen only through the poll, since nothing is emitted on the
        // socket.
        chat.add(JsonObject().apply {
            addProperty("text", "Your order number?")
            addProperty("from", "agent")
            add("parameters", JsonParser.parseString("""{"fieldType":"number"}"""))
        })
        val keys = screen.findViewById<View>(R.id.keyboard_controller)
        waitFor { step(); keys.isShown }
        assertTrue(keys.isShown)
        click(keys, "4")
        click(keys, "2")
        screen.send(chat)
        tenSecondsPass()
        // Each answer is kept once, however many polls ran after it.
        assertEquals(listOf("Delivery", "42"), customerTexts(chat))
    }
}
