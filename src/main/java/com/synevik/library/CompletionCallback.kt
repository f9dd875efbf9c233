/*
 * A one-method callback interface whose method takes no arguments and returns nothing.
 */
package com.synevik.library

interface CompletionCallback {

  fun onDone()

}
