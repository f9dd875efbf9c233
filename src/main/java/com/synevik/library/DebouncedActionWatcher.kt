/*
 * Debounces text input on the main looper. Each afterTextChanged stamps the time and posts
 * pendingRunnable after delayMillis. onTextChanged removes any pending post first, so normally
 * only the post from the latest edit survives. When it runs, the runnable fires action only if the
 * time check passes.
 */
package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

internal class DebouncedActionWatcher(
    val delayMillis: Long,
    val action: () -> Unit
) : Handler(Looper.getMainLooper()), TextWatcher {

    private var lastInputTime: Long = 0

    // runs the action only if no newer input arrived during the delay
    private val pendingRunnable = Runnable {
        val now = System.currentTimeMillis()
        val offset = 500L
        // The check allows a 500 ms margin. With delay 1000 and a stamp at t=0, it passes for any
        // now above 500.
        if (now > lastInputTime + delayMillis - offset) {
            action.invoke()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        scheduleAction()
    }

    private fun scheduleAction() {
        lastInputTime = System.currentTimeMillis()
        postDelayed(pendingRunnable, delayMillis)
    }

    private fun cancelPending() {
        removeCallbacks(pendingRunnable)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        cancelPending()
    }

    private companion object

}
