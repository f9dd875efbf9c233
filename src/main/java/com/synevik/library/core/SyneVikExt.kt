/*
 * Holds shared log tags, push recognition and a Java-friendly shortcut to the chat screen.
 */
@file:JvmName("SyneVikExt")

package com.synevik.library.core

import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.options.HCOptions

const val HELP_CRUNCH_D = "HCDLog"
const val HELP_CRUNCH_LOG = "HCLog"

/**
 * True only when the type, app, sender and organization keys are all present.
 */
fun RemoteMessage.isSyneVikMessage(): Boolean =
    data["type"] != null && data["app"] != null &&
        data["type"] != null && data["sender"] != null &&
        data["organization"] != null

/**
 * Lets Java callers use a no-argument overload.
 */
@JvmOverloads
fun showChatScreen(options: HCOptions? = null) {
    SyneVik.showChatScreen(options)
}
