/*
 * Turns a text field's edit events into two signals for a Listener: whether the user is typing and
 * whether the field holds non-blank text. afterTextChanged reports changes and posts an idle check
 * on a main-looper Handler, onTextChanged cancels it first, and the idle check clears typing after
 * typingTimeoutMs without edits.
 */
package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

internal class DebouncedTextWatcher(
    private val typingTimeoutMs: Long = 1000L,
    private val sessionTimeoutMs: Long = 2000L,
    private val listener: Listener
) : TextWatcher {

    interface Listener {
        fun onTypingChanged(typing: Boolean)
        fun onHasTextChanged(hasText: Boolean)
    }

    init {
        // Reports no text once at construction, so the listener starts in step with hasText being
        // false.
        listener.onHasTextChanged(false)
    }

    private val handler = Handler(Looper.getMainLooper())

    private var typing = false
    private var hasText = false
    private var lastChangeTime = 0L
    private var sessionStartTime = 0L

    /**
     * With the 1000 ms default, an edit at t=0 posts this for about t=1000, and 1000 > 0+1000-500
     * passes, so typing ends.
     */
    private val idleCallback = Runnable {
            val now = System.currentTimeMillis()
            // Check if enough time has passed without new input
            if (now > lastChangeTime + typingTimeoutMs - 500) {
        typing = false
        listener.onTypingChanged(false)
    }
}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) { /* игнор */ }

    /**
     * Removing here keeps a single idle check pending, since afterTextChanged posts a fresh one
     * right after.
     */
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Отменяем любой запланированный "idle"-рanner,
        // потому что только что был ввод
        handler.removeCallbacks(idleCallback)
    }

    override fun afterTextChanged(
        s: Editable
    ) {
        val now = System.currentTimeMillis()
        // 1) Если мы ещё не были в режиме «печатаем» — сразу шлём true
        if (s.toString().length > 0 && !typing) {
            listener.onTypingChanged(true)
        }

        if (!typing) {
            sessionStartTime = now
        }

        // While typing continues, true is sent again once sessionTimeoutMs-500 has passed since
        // the last send; with 2000 ms, edits at 0 and 1600 resend at 1600 because 1600 > 1500.
        if (now > sessionStartTime + sessionTimeoutMs - 500) {
            sessionStartTime = now
            listener.onTypingChanged(true)
        }

        typing = true
        lastChangeTime = now

        // 2) Планируем «idleCallback» через typingTimeoutMs
        handler.postDelayed(idleCallback, typingTimeoutMs)

        // 3) Отслеживаем появление/исчезновение текста
        if (s.isBlank() && hasText) {
            // Only transitions are reported, and whitespace-only text counts as no text.
            hasText = false
            listener.onHasTextChanged(false)
        } else if (!s.isBlank() && !hasText) {
            hasText = true
            listener.onHasTextChanged(true)
        }
    }

    /** Чистим все отложенные callback-и */
    fun cancelPending() {
        handler.removeCallbacksAndMessages(null)
    }
}
