/*
 * Maps a stored string to an inline kind, defaulting to TEXT.
 */
package com.synevik.library

enum class InlineType(val value: String) {
  TEXT("text"),
  CODE("code"),
  LINK("link");

  companion object {
    fun fromValue(value: String?) = values().find {
      it.value == value
    } ?: TEXT
  }
}
