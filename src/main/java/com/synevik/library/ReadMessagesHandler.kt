/*
 * Batches the ids marked read for each message and reports every batch once calls go quiet.
 * markRead adds the id to that message's task and reposts the task, so each call restarts the
 * delay. When the task fires on the main looper, it hands its ids to the listener and then drops
 * itself from the map.
 */
package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.util.SparseArray

internal class ReadMessagesHandler(
    private val delayMillis: Long = 300L,
    private val listener: ReadListener
) {
    private val handler = Handler(Looper.getMainLooper())
    private val pendingReads = SparseArray<MessageReadTask>()
    private val removeCallback: (Int) -> Unit = {
        try {
            pendingReads.remove(it)
        } catch (ignore: Exception) { }
    }

    fun markRead(messageId: Int, id: Int) {
        // The lookup reuses an existing task, so repeated ids for one message build up in a single
        // list.
        var messageTask = pendingReads[messageId]
        if (messageTask == null) {
            messageTask = MessageReadTask(messageId, listener, removeCallback)
            pendingReads.put(messageId, messageTask)
        }
        messageTask.addId(id)
        // Removing the pending post before posting again is what debounces. With the 300 ms
        // default, calls at 0, 100 and 200 ms give one callback at 500 ms.
        handler.removeCallbacks(messageTask)
        handler.postDelayed(messageTask, delayMillis)
    }

    interface ReadListener {
        fun onMessagesRead(messageId: Int, ids: List<Int>)
    }

    private class MessageReadTask(
        private val messageId: Int,
        private val listener: ReadListener,
        private val removeItselfCallback: (Int) -> Unit
    ) : Runnable {
        private val ids = mutableListOf<Int>()

        fun addId(id: Int) {
            ids.add(id)
        }

        override fun run() {
            listener.onMessagesRead(messageId, ids)
            // Removal comes after the listener, so the next markRead for this message starts a new
            // task with an empty list.
            removeItselfCallback(messageId)

            Logger.log("HCReadMessagesHandler", "messagesSent: $messageId, ids: $ids")
        }
    }
}
