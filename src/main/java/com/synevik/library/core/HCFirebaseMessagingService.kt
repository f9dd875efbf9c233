package com.synevik.library.core

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.Analytics
import com.synevik.library.Logger
import com.synevik.library.NotificationData
import com.synevik.library.broadcastMessage

open class HCFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            // Only pushes carrying every SyneVik data key are broadcast; any other push is
            // forwarded as an analytics event for the host app.
            if (remoteMessage.isSyneVikMessage()) {
                Logger.d(HELP_CRUNCH_D, "got push: ${remoteMessage.data}")
                broadcastMessage(NotificationData(remoteMessage))
            } else {
                Analytics.sendEventParcelables(
                    this,
                    SyneVik.Event.ON_FIREBASE_NOTIFICATION,
                    mapOf("REMOTE_MESSAGE" to remoteMessage)
                )
            }
        } catch (ex: Exception) {
            // Any failure while handling a push is printed and swallowed, so it never escapes
            // onMessageReceived.
            ex.printStackTrace()
        }
    }

    /** Update device's push token in case it has changed */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The current user is re-sent; the new token itself is not passed here.
        SyneVik.updateUser(SyneVik.user)
    }
}
