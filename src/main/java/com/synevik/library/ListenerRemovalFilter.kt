/*
 * A predicate over weak listener references that returns true when the reference has been cleared
 * or still holds a listener equal to the one given.
 */
package com.synevik.library

import java.lang.ref.WeakReference

internal class ListenerRemovalFilter(private val listener: MessageSender.UploadListener) :
    (WeakReference<MessageSender.UploadListener>) -> Boolean {

  override fun invoke(reference: WeakReference<MessageSender.UploadListener>): Boolean {
    return reference.get() == null || reference.get() == listener
  }

}
