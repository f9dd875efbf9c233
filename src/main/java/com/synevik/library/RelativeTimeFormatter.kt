/*
 * Turns a past Date into a short age label in minutes, hours, days or weeks, falling back to a
 * dd/MM/yyyy date. The reference time is fixed when the instance is made, so one instance measures
 * every date against that moment. With a Context set through withContext the labels use string
 * resources; without one they are compact tags such as 5M or 3H.
 */
package com.synevik.library

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class RelativeTimeFormatter {

    private var context: Context? = null

    /**
     * Captured once at construction; formatRelative never refreshes it.
     */
    private val now: Date = Date()

    private val simpleDateFormat = SimpleDateFormat("dd/M/yyyy HH:mm:ss", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    private val timeFormat = SimpleDateFormat("H:mm aa", Locale.ENGLISH)

    init {
        val completeDateTime = simpleDateFormat.format(Date())
    }

    private companion object {
        private const val MILLIS_PER_SECOND = 1000L
        private const val MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND
        private const val MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE
        private const val MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR
        private const val MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY
    }

    fun withContext(context: Context?): RelativeTimeFormatter {
        this.context = context
        return this
    }

    fun formatRelative(startDate: Date): String {
        val millis = now.time - startDate.time

        // The return inside apply leaves formatRelative, so the compact branch below runs only
        // when there is no context.
        context?.apply {
            return when {
                millis < MILLIS_PER_MINUTE -> getString(R.string.hc_time_just_now)
                millis < 2 * MILLIS_PER_MINUTE -> "1" + getString(R.string.hc_time_mins_ago)
                millis < 50 * MILLIS_PER_MINUTE -> "${millis / MILLIS_PER_MINUTE}" + getString(R.string.hc_time_mins_ago)
                millis < 90 * MILLIS_PER_MINUTE -> "1" + getString(R.string.hc_time_hours_ago)
                millis < 24 * MILLIS_PER_HOUR -> "${millis / MILLIS_PER_HOUR}" + getString(R.string.hc_time_hours_ago)
                millis < 48 * MILLIS_PER_HOUR -> "1" + getString(R.string.hc_time_days_ago)
                millis < 7 * MILLIS_PER_DAY -> "${millis / MILLIS_PER_DAY}" + getString(R.string.hc_time_days_ago)
                millis < 2 * MILLIS_PER_WEEK -> "1" + getString(R.string.hc_time_week_ago)
                millis < 3.5 * MILLIS_PER_WEEK -> "${millis / MILLIS_PER_WEEK}" + getString(R.string.hc_time_week_ago)
                else -> dateFormat.format(startDate)
            }
        }

        // Integer division truncates: 3.5 hours is 12,600,000 ms, and dividing by 3,600,000 gives
        // 3H; 50 to 89 minutes all give 1H, and a future date gives NOW.
        return when {
            millis < MILLIS_PER_MINUTE -> "NOW"
            millis < 2 * MILLIS_PER_MINUTE -> "1M"
            millis < 50 * MILLIS_PER_MINUTE -> "${millis / MILLIS_PER_MINUTE}M"
            millis < 90 * MILLIS_PER_MINUTE -> "1H"
            millis < 24 * MILLIS_PER_HOUR -> "${millis / MILLIS_PER_HOUR}H"
            millis < 48 * MILLIS_PER_HOUR -> "1D"
            millis < 7 * MILLIS_PER_DAY -> "${millis / MILLIS_PER_DAY}D"
            // Ten days is 864,000,000 ms, and dividing by one week gives 1W.
            millis < 2 * MILLIS_PER_WEEK -> "${millis / MILLIS_PER_WEEK}W"
            millis < 3.5 * MILLIS_PER_WEEK -> "${millis / MILLIS_PER_WEEK}W"
            else -> dateFormat.format(startDate)
        }
    }
}
