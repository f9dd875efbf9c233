package com.synevik.library

internal class JobCancelAction(private val sender: MessageSender) : () -> Unit {

  override fun invoke() {
    resetJob()
  }

  /**
   * The queue is processed before the current job is cancelled and dropped.
   */
  fun resetJob() {
    sender.processQueue()
    sender.retryJob?.cancel()
    sender.retryJob = null
  }

}
