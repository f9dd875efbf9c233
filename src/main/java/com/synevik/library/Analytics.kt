/*
 * Packs SDK state changes and events into broadcast intents for the host app to receive. State
 * goes out under one action, while events share another action and carry their type plus an
 * optional screen and a string or parcelable data map. A null context drops the message silently.
 */
package com.synevik.library

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.synevik.library.core.SyneVik
import java.util.HashMap

/**
 * The broadcasts that tell the host app about the SDK's state and events.
 */
internal object Analytics {

    fun sendState(c: Context?, type: SyneVik.State) {
        if (c == null) return
        val intent = Intent("HC_STATE")
        intent.putExtra("HC_STATE_TYPE", type)
        c.sendBroadcast(intent)
    }

    fun sendEventPairs(
        c: Context?,
        type: SyneVik.Event,
        vararg pairs: Pair<String, String>
    ) {
        // toMap keeps the last value of a repeated key, and with no pairs an empty map is still
        // attached as data.
        sendEvent(c, type, data = pairs.toMap())
    }

    fun sendEvent(
        c: Context?, type: SyneVik.Event,
        screen: SyneVik.Screen? = null, data: Map<String, String>? = null
    ) {
        if (c == null) return
        val intent = Intent("HC_EVENTS").setPackage(c.packageName)
        intent.putExtra("HC_EVENT_TYPE", type)

        screen?.let {
            intent.putExtra("HC_SCREEN_TYPE", screen)
        }
        data?.let {
            // Copied into a HashMap because this putExtra overload takes a Serializable, which the
            // Map interface is not.
            intent.putExtra("HC_EVENT_DATA", HashMap(data))
        }

        c.sendBroadcast(intent)
    }

    fun sendEventParcelables(
        c: Context?,
        type: SyneVik.Event,
        data: Map<String, Parcelable>?
    ) {
        if (c == null) return
        val intent = Intent("HC_EVENTS").setPackage(c.packageName)
        intent.putExtra("HC_EVENT_TYPE", type)
        data?.let {
            intent.putExtra("HC_EVENT_DATA", HashMap(data))
        }
        c.sendBroadcast(intent)
    }
}
