package com.synevik.library

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The device's push token: the one the host app registered, else the one Firebase gives, else
 * blank when Firebase is not set up in the host app.
 */
internal class TokenProvider {

    suspend fun getToken(context: Context): String {
        // A token saved by saveToken is returned first, and Firebase is not asked.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)
            ?.let { return it }
        // If Firebase is not set up, the call throws. That case and a failed task both give a
        // blank token.
        return try {
            suspendCancellableCoroutine { continuation ->
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    continuation.resume(if (task.isSuccessful) task.result.orEmpty() else "")
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * apply writes to disk in the background. A later getToken in the same process still sees the
     * new value.
     */
    fun saveToken(context: Context, token: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }

    private companion object {
        const val PREFERENCES = "hc.sdk.push"
        const val KEY_TOKEN = "token"
    }
}
