/*
 * Waits the initial delay, then runs the action exactly once. If the polling interval is zero or
 * negative, it runs immediately. Otherwise it checks network availability every interval and runs
 * the action as soon as the network is available.
 */
package com.synevik.library

import kotlinx.coroutines.delay

internal suspend fun MessageSender.networkRetry(delayBeforeCheckInMillis: Long,
                                       onionMillis: Long,
                                       action: () -> Unit) {
  delay(delayBeforeCheckInMillis)
  if (onionMillis <= 0) {
    action()
    return
  }
  // There is no attempt limit; while offline, only cancelling the coroutine during delay ends this
  // loop.
  while (true) {
    if (context.isNetworkAvailable()) {
      Logger.log("HCMessagesSender",
          "has network")
      action()

      break
    }
    delay(onionMillis)
  }
}
