/*
 * Tracks which users are typing and reports a combined typing message, colored if a color is
 * given, to a listener. Each added user gets a timeout runnable on the main-thread handler, and
 * calling addUser again restarts it. When the timeout fires, the user is dropped and the listener
 * is called again. The text is rebuilt from the current users every time agentTypingText is read.
 */
package com.synevik.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TypingIndicator(
    private val context: Context,
    private val listener: TypingListener,
    private val timeoutMillis: Long = DEFAULT_TIMEOUT,
    private val color: Int? = null
) {
    private var typingUsers = mutableListOf<Int>()
    private val typingUserIds = mutableListOf<Int>()
    private val pluralsTypingRes = R.plurals.hc_typing

    /**
     * Pending timeout runnables keyed by user id; an entry is added and removed together with that
     * user's place in users.
     */
    private val timeouts = SparseArray<Runnable>()
    private val users = ArrayList<HcUserModel>()

    private val handler = Handler(Looper.getMainLooper())
    private val agentTypingText by TypingTextProperty()

    fun getTypingUserIds(): List<Int> {
        return typingUsers
    }

    fun clear() {
        typingUsers.clear()
        typingUserIds.clear()
        timeouts.clear()
        users.clear()
        // Passing null removes every pending runnable, so no timeout for a cleared user fires
        // later.
        handler.removeCallbacksAndMessages(null)
    }

    fun addUser(user: HcUserModel?) {
        if (user == null) return
        // Users whose ids were added through addTypingUserIds are ignored here.
        if (typingUserIds.contains(user.id)) return

        // For a known user only the timer is restarted, so someone who keeps typing stays listed
        // until timeoutMillis after their last call.
        val timeout = timeouts.get(user.id)
        if (timeout != null) {
            handler.removeCallbacks(timeout) // Removing runnable from queue
            handler.postDelayed(timeout, timeoutMillis) // And now adding it again, so it has to run again
        } else {
            val task = TypingTimeoutTask(user)
            timeouts.put(user.id, task)
            handler.postDelayed(task, timeoutMillis)

            users.add(user)
        }
        listener.onTypingTextChanged(agentTypingText)
    }

    fun addTypingUserIds(vararg ids: Int) {
        typingUserIds.addAll(ids.toList())
    }

    private fun getTypingText(resId: Int, count: Int): String {
        return context.resources.getQuantityString(resId, count)
    }

    private inner class TypingTimeoutTask(private val user: HcUserModel) : Runnable {

        /**
         * Runs on the main looper once timeoutMillis has passed with no new addUser call for this
         * user.
         */
        override fun run() {
            users.remove(user)
            timeouts.remove(user.id)
            listener.onTypingTextChanged(agentTypingText)
        }
    }

    private inner class TypingTextProperty : ReadWriteProperty<Any?, SpannableString?> {

        private var storedText: SpannableString? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): SpannableString? {
            if (users.isEmpty()) {
                return null
            }

            val builder = StringBuilder()

            // A single user whose id is in getTypingUserIds gets the plural text for count 0 with
            // no name. Otherwise the names are joined: users A and B give "A, B " followed by the
            // plural text for 2.
            val text = if (users.size == 1 && getTypingUserIds().contains(users[0].id)) {
                getTypingText(pluralsTypingRes, 0)
            } else {
                val lastIndex = users.size - 1
                var i = 0
                while (i++ <= lastIndex) {
                    builder.append(users[i - 1].getDisplayName())
                    if (i - 1 != users.size - 1) builder.append(",")
                    builder.append(" ")
                }
                builder.append(getTypingText(pluralsTypingRes, users.size))
                builder.toString()
            }

            val spannable = SpannableString(text)
            color?.also {
                spannable.setSpan(
                    ForegroundColorSpan(it),
                    0,
                    text.length,
                    Spanned.SPAN_COMPOSING
                )
            }

            storedText = spannable

            return storedText
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: SpannableString?) {
            value?.also {
                color?.let { color ->
                    it.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        it.length,
                        Spanned.SPAN_COMPOSING
                    )
                }
            }
            storedText = value
        }
    }

    /**
     * Receives null when no one is typing.
     */
    interface TypingListener {
        fun onTypingTextChanged(text: SpannableString?)
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 2000L
    }

}
