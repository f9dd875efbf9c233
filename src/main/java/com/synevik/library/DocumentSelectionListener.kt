/*
 * Single-method callback that takes no arguments, usable as a Kotlin lambda.
 */
package com.synevik.library

internal fun interface DocumentSelectionListener {
    fun execute()
}
