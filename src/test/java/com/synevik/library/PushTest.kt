/*
 * Feeds Firebase messages to HCFirebaseMessagingService and checks the notifications it posts
 * through the NotificationManager shadow. push() sets up the service and passes it a RemoteMessage
 * with the given data; agentWrites sends the data of an agent message in chat 1 of app 4 for
 * organization acme. Each test signs in first, then reads the posted notification's channel,
 * messaging style, content intent or reply action. The reply test runs HcMessageSenderService with
 * the reply intent, as the system would, and checks the server's chat.
 */
package com.synevik.library

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.HCFirebaseMessagingService
import com.synevik.library.core.HcMessageSenderService
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J10, J11: a push from the SDK's server shows a notification, and a reply from it goes to the chat. */
@RunWith(RobolectricTestRunner::class)
internal class PushTest : SdkSessionTest() {

    /**
     * A getter, so every read sees the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Each call sets up the service and hands it one message carrying only the given data pairs.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(HCFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage.Builder("sdk@push").setData(data.toMap()).build())

    /**
     * Carries the fields an SDK push needs: type, app, organization, sender, chat id, text and
     * unread count.
     */
    private fun agentWrites(text: String) = push(
        "type" to "agent", "app" to "4", "organization" to "acme", "sender" to "Kate", "chat" to "1", "message" to text, "unread" to "1"
    )

    @Test
    fun aPushShowsTheAgentsMessageOnTheSdksChannelAndATapOpensTheChat() {
        login()
        agentWrites("Your parcel left")
        waitFor { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        // The notification uses the SDK's own channel, and that channel is the only one created.
        assertEquals("com.synevik.sdk.ANDROID.customer", shown.channelId)
        assertEquals(listOf("com.synevik.sdk.ANDROID.customer"), notifications.notificationChannels.map { (it as android.app.NotificationChannel).id })
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown)!!
        // The sender's name is both the conversation title and the author of the message.
        assertEquals("Kate", style.conversationTitle.toString())
        assertEquals(listOf("Kate" to "Your parcel left"), style.messages.map { it.person?.name.toString() to it.text.toString() })

        agentWrites("It arrives today")
        // A second message in the same chat updates the one notification instead of posting
        // another; its messages stay in arrival order.
        waitFor { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notifications.allNotifications.single())?.messages?.size == 2 }
        assertEquals(listOf("Your parcel left", "It arrives today"),
            NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notifications.allNotifications.single())!!.messages.map { it.text.toString() })

        // The content intent opens the main screen with the chat id as the "id" extra, the same
        // extra that openChat uses.
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntents.last()
        assertEquals(SyneVikMainActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("id", -1))
        // The push goes to this app's own receivers only, and so does its unread count.
        assertEquals(setOf(app.packageName), shadowOf(app).broadcastIntents
            .filter { it.action == "com.synevik.sdk.ANDROID.customer" || it.action == "HC_EVENTS" }.map { it.`package` }.toSet())
    }

    @Test
    fun aPushWithALinkOpensTheLinkThroughAnIntentNoOtherAppCanChange() {
        login()
        // A push with a "url" gets a content intent that carries the link as its data, and that
        // PendingIntent is immutable.
        push("type" to "agent", "app" to "4", "organization" to "acme", "sender" to "Kate", "chat" to "2", "message" to "See the offer", "url" to "https://acme.example/offer")
        waitFor { notifications.allNotifications.isNotEmpty() }
        val content = notifications.allNotifications.single().contentIntent
        assertEquals("https://acme.example/offer", shadowOf(content).savedIntent.dataString)
        assertTrue(content.isImmutable)
    }

    @Test
    fun aPushThatIsNotTheSdksIsHandedToTheHostAppAndShowsNothing() {
        login()
        // Data without the SDK's fields posts nothing. The filter keeps only
        // ON_FIREBASE_NOTIFICATION events from HC_EVENTS broadcasts, so the assertion checks that
        // exactly one was broadcast.
        push("title" to "Sale")
        assertEquals(0, notifications.allNotifications.size)
        assertEquals(listOf(SyneVik.Event.ON_FIREBASE_NOTIFICATION),
            shadowOf(app).broadcastIntents.filter { it.action == "HC_EVENTS" }.map { it.getSerializableExtra("HC_EVENT_TYPE") }.filter { it == SyneVik.Event.ON_FIREBASE_NOTIFICATION })
    }

    @Test
    fun aReplyFromTheNotificationGoesToTheChatAndClearsIt() {
        login()
        // The server's chat 1 holds the agent's message, so the reply is its second message.
        val chat = chat(1, listOf("Your parcel left"))
        agentWrites("Your parcel left")
        waitFor { notifications.allNotifications.isNotEmpty() }

        // The notification's first action is the reply. Its PendingIntent's saved intent gets the
        // typed text under the remote input's result key, the way the system fills it.
        val action = NotificationCompat.getAction(notifications.allNotifications.single(), 0)!!
        val reply = shadowOf(action.actionIntent).savedIntent
        RemoteInput.addResultsToIntent(action.remoteInputs!!, reply, android.os.Bundle().apply { putString(action.remoteInputs!!.single().resultKey, "Thanks!") })
        // Creates the service with that intent and runs onStartCommand once, with start id 1.
        val service = Robolectric.buildService(HcMessageSenderService::class.java, reply).create().startCommand(0, 1).get()

        // The reply reaches the chat and the notification is cancelled, after which the service
        // stops itself.
        waitFor { chat.messages.size == 2 && notifications.allNotifications.isEmpty() }
        assertEquals("Thanks!", chat.messages.last()["text"].asString)
        assertEquals(0, notifications.allNotifications.size)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // A service the system starts again after the app's process was killed gets no intent.
        (service as android.app.Service).onStartCommand(null, 0, 2)
        // The chat still holds two messages after the null-intent start, so that start sends
        // nothing.
        assertEquals(2, chat.messages.size)
    }
}
