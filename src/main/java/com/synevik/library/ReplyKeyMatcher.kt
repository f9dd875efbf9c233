/*
 * A predicate that is true when a client id equals the captured message's clientId.
 */
package com.synevik.library

internal class ReplyKeyMatcher(private val message: Message) : (String) -> Boolean {

  override fun invoke(clientId: String): Boolean {
    return clientId == message.clientId
  }

}
