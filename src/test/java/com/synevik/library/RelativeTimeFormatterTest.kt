/*
 * Checks RelativeTimeFormatter's output for gaps measured back from now. With a context, the texts
 * come from the app's resources, and dates 40 days back fall back to dd/MM/yyyy; without a
 * context, it uses upper-case short tokens.
 */
package com.synevik.library

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The relative times shown beside chats (J15) come from the SDK's string resources. */
@RunWith(RobolectricTestRunner::class)
class RelativeTimeFormatterTest {

    private val minute = 60_000L

    /**
     * The formatter reads the clock again a moment later, so gaps grow slightly; the extra seconds
     * keep values clear of unit edges, e.g. 5 min 5 s gives "5 min ago".
     */
    private fun ago(millis: Long) = Date(System.currentTimeMillis() - millis)

    @Test
    fun formatsTheGapWithTheResourceSuffixes() {
        val formatter = RelativeTimeFormatter().withContext(RuntimeEnvironment.getApplication())

        assertEquals("just now", formatter.formatRelative(ago(10_000)))
        assertEquals("5 min ago", formatter.formatRelative(ago(5 * minute + 5_000)))
        assertEquals("1 h ago", formatter.formatRelative(ago(70 * minute)))
        assertEquals("3 d ago", formatter.formatRelative(ago(3 * 24 * 60 * minute + minute)))
        val old = ago(40L * 24 * 60 * minute)
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(old), formatter.formatRelative(old))
    }

    @Test
    fun withoutContextUsesShortTokens() {
        val formatter = RelativeTimeFormatter()

        assertEquals("NOW", formatter.formatRelative(ago(0)))
        // Values are rounded down to a whole unit: 150 minutes gives "2H", and 10 days gives "1W".
        assertEquals("2H", formatter.formatRelative(ago(150 * minute)))
        assertEquals("1W", formatter.formatRelative(ago(10L * 24 * 60 * minute)))
    }
}
