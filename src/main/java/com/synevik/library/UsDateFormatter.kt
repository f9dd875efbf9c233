/*
 * Reads a month / day / year string and rewrites it in a year-first date-time pattern. Null input
 * gives an empty string.
 */
package com.synevik.library

class UsDateFormatter : TextFormatter {

  companion object {
    private const val USA_DATE_FORMAT = "MM / dd / yyyy"
  }

  override fun format(value: CharSequence?): String {
    if (value == null) {
      return ""
    }

    // parse the date and convert it to milliseconds
    val utcTimeInMillis = value.toString().parseDate(USA_DATE_FORMAT)

    return  formatDate(utcTimeInMillis, "yyyy-MM-dd hh:mm:ss")
  }
}
