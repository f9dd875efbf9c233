/*
 * Handles a reply typed inline into a notification: it reads the reply text and item extras from
 * the start intent, sends the text, marks the chat active and dismisses the notification. The chat
 * update is launched on the sender's coroutine scope, so onStartCommand does not wait for it.
 */
package com.synevik.library.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.RemoteInput
import com.synevik.library.ApiClient
import com.synevik.library.MessageSender
import com.synevik.library.Logger
import com.synevik.library.cancelNotification
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

internal class HcMessageSenderService : Service(), KoinComponent {
    /**
     * Both injected dependencies below resolve from the library's own Koin instance.
     */
    override fun getKoin() = com.synevik.library.getKoin()

    private val qualifier = named("hc_sdk")

    /**
     * Resolved lazily on first use, and the "hc_sdk" qualifier selects that named MessageSender
     * binding.
     */
    private val messageSender by inject<MessageSender>(qualifier = qualifier)
    private val chatRepository by inject<ApiClient>()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "hc_action_reply") {
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            remoteInput?.let {
                val reply = remoteInput.getString("HC_EXTRA_TEXT_REPLY")
                // A missing item id becomes 0, and that 0 is still used for sending, marking and
                // cancelling.
                val itemId = intent.getIntExtra("HC_EXTRA_ITEM_ID", 0)
                val isBroadcast = intent.getBooleanExtra("HC_IS_BROADCAST", false)
                if (reply != null) {
                    messageSender.sendText(itemId, reply, isHidden = isBroadcast)
                    markItemRead(itemId, isBroadcast)
                    cancelNotification(itemId)
                }
            }
        }
        // The service stops itself once the reply is handed to the sender.
        stopSelf(startId)
        // Every intent reaches stopSelf, including null or non-reply ones. Returning the base
        // Service's default start mode means a restart with a null intent falls through the action
        // check and stops again.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun markItemRead(itemId: Int, isBroadcast: Boolean) {
        // Failures from setChatActive are only logged, so they never surface to the caller or stop
        // the reply already handed to the sender.
        messageSender.launch {
            try {
                chatRepository.setChatActive(itemId, isBroadcast)
            } catch (ex: Exception) {
                Logger.e(TAG, ex)
            }
        }
    }

    companion object {
        private const val TAG = "HcMessageSenderService"
    }
}
