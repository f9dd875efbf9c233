package com.synevik.library

interface Callback2 {

  /**
   * Completion hook only; no result or error is passed.
   */
  fun onDone()

}
