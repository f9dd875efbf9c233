package com.synevik.library

import kotlinx.coroutines.launch

/**
 * Tells the server how the customer met a broadcast (an automatic or a manual message): that it
 * was opened, and later that it was clicked or replied to.
 */
internal class BroadcastController(
    private val repository: Repository,
    private val broadcast: Broadcast,
    private val viewModel: ChatViewModel
) {
    /**
     * Only type 1 counts as automatic; every other value is handled as manual.
     */
    private val isAutomatic: Boolean get() = broadcast.type == 1

    /** The broadcast was opened; the server counts it as seen by this customer. */
    fun markBroadcastUnread() {
        viewModel.launch {
            try {
                // Failures are logged and dropped, and the screen is not told.
                if (isAutomatic) repository.deleteMessage(broadcast.id) else repository.requestChatUpdate(broadcast.id)
            } catch (e: Exception) {
                Logger.e("HCLog", "Can't track the broadcast: ${e.message}")
            }
        }
    }
}
