package com.synevik.library

import android.util.Log

/**
 * The SDK's log: each call writes the tag and the message (a throwable with its stack trace) to
 * Android's log at the level the call names.
 */
internal object Logger {
    fun log(tag: String, message: Any?) = d(tag, message)

    fun d(tag: String, message: Any?) {
        Log.d(tag, text(message))
    }

    fun debug(tag: String, message: Any?) = d(tag, message)

    fun i(tag: String, message: Any?) {
        Log.i(tag, text(message))
    }

    fun info(tag: String, message: Any?) = i(tag, message)

    fun e(tag: String, message: Any?) {
        Log.e(tag, text(message))
    }

    fun error(tag: String, message: Any?) = e(tag, message)

    fun logError(tag: String, message: Any?) = e(tag, message)

    /**
     * A throwable is logged with its stack trace and an array with one element per line. Anything
     * else, null included, goes through toString.
     */
    private fun text(message: Any?): String = when (message) {
        is Throwable -> Log.getStackTraceString(message)
        is Array<*> -> message.joinToString("\n")
        else -> message.toString()
    }
}
