/*
 * Receives toolbar title changes; slide offsets are optional and ignored by default.
 */
package com.synevik.library

internal interface ToolbarTitleListener {
    fun onTitleChanged(title: String)
    fun onSlide(offset: Float) {}
}
