/*
 * Date and time helpers built on CachedDateFormat and Android DateUtils. One piece of shared
 * state, use24HourFormat, is changed by setUse24Hour and read on each call to getTimePattern, so
 * the setting affects every later formatTime call. The parse helpers turn null input or a failed
 * parse into 0 instead of throwing.
 */
package com.synevik.library

import android.content.Context
import android.text.format.DateUtils
import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun getNow(): Long = System.currentTimeMillis()

/**
 * For example, 14:05 renders as "14:05" in 24-hour mode and as "2:05 PM" otherwise.
 */
fun getTimePattern(): String = if (use24HourFormat) "HH:mm" else "h:mm a"

private var use24HourFormat = false

fun setUse24Hour(enabled: Boolean) {
    use24HourFormat = enabled
}

fun Long?.formatTime(): String = formatDate(this, getTimePattern())

fun formatDate(
    timeInMills: Long?, pattern: String = "yyyy-MM-dd",
    localeCode: String = Locale.getDefault().country,
    timezone: TimeZone = TimeZone.getDefault()
): String {
    val df = CachedDateFormat.getInstance(pattern, timezone, Locale(localeCode))
    // A null time is formatted as epoch 0 rather than failing.
    return df.formatLong(timeInMills ?: 0L)
}

/**
 * Returns 0 for a null receiver, a ParseException, or a parse that yields no Date.
 */
fun String?.parseDate(pattern: String = "yyyy-MM-dd", localeCode: String = "en"): Long {
    if (this == null) return 0
    return try {
        CachedDateFormat.getInstance(pattern, TimeZone.getDefault(), Locale(localeCode))
            .parseDate(this)?.time ?: 0
    } catch (e: ParseException) {
        0
    }
}

fun Long.formatTimestamp(): String {
    // The number is split into digits before its last three and those last three, which are joined
    // with a dot. For example, 1700000000123 gives "1700000000.123". Values with fewer than three
    // digits do not match and fall back to the ISO-style pattern.
    val matchedQuery = Regex("(\\d{0,10})(\\d{3})").find(this.toString())
        ?: return formatDate(this, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
    // Первая группа регекспа - секунды, вторая - мс.
    val seconds = matchedQuery.groups[1]?.value
        ?: return formatDate(this, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
    val millis = matchedQuery.groups[2]?.value
        ?: return formatDate(this, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
    return "$seconds.$millis"
}

fun Long.isToday(): Boolean {
    return DateUtils.isToday(this)
}

fun Long?.isYesterday(): Boolean {
    if (this == null) return false
    val df = CachedDateFormat.getInstance("yyyyMMdd", Locale.ENGLISH)
    // Compares calendar-day strings in the default time zone. For example, a time on 2 March is
    // "yesterday" when the moment 24 hours before now also falls on 2 March.
    return df.formatLong(this) == df.formatLong(System.currentTimeMillis() - 86_400_000)
}

fun Long?.isSameDay(other: Long?): Boolean {
    if (this == null) return false
    if (other == null) return false
    val df = CachedDateFormat.getInstance("yyyyMMdd", Locale.ENGLISH)
    // Two times count as the same day when their yyyyMMdd strings are equal, and a null on either
    // side gives false.
    return df.formatLong(this) == df.formatLong(other)
}

fun Long?.formatDateStyle(style: Int = 0): String {
    return CachedDateFormat.getInstanceByStyle(style).format(this)
}

fun Long?.formatDateForContext(context: Context?): String {
    return try {
        // A null receiver is treated as epoch 0, and any exception is printed and turned into an
        // empty string.
        RelativeTimeFormatter().withContext(context).formatRelative(Date(this ?: 0))
    } catch (e: Exception) {
        e.printStackTrace().let {
            ""
        }
    }
}

/**
 * Tries each pattern in order and returns the first positive result, or 0 when none parses. For
 * example, with ("dd.MM.yyyy", "yyyy-MM-dd") the text "2020-01-05" fails the first pattern and
 * parses with the second.
 */
fun String?.parseFirstMatch(vararg pattern: String): Long = pattern
    .map { format -> this.parseDate(format) }
    .firstOrNull { timestamp -> timestamp > 0 } ?: 0L
