package com.synevik.library

internal class JobCancelAction(private val sender: MessageSender) : () -> Unit {

  override fun invoke() {
    resetJob()
  }

  /**
   * sendNext runs before the current job is cancelled and dropped.
   */
  fun resetJob() {
    sender.sendNext()
    sender.job?.cancel()
    sender.job = null
  }

}
