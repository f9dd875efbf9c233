package com.synevik.library

/**
 * Turns an optional character sequence into a display string; UsDateFormatter implements it.
 */
interface UrlNormalizer {
  fun format(value: CharSequence?): String
}
