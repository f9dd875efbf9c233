/*
 * Converts an optional character sequence into a display string.
 */
package com.synevik.library

interface TextFormatter {
  fun format(value: CharSequence?): String
}
