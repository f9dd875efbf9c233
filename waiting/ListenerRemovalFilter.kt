package com.synevik.library

import java.lang.ref.WeakReference

internal class ListenerRemovalFilter(private val listener: FileListener) :
    (WeakReference<FileListener>) -> Boolean {

  /**
   * Matches cleared references as well as the given listener.
   */
  override fun invoke(reference: WeakReference<FileListener>): Boolean {
    return reference.get() == null || reference.get() == listener
  }

}
