/*
 * Checks RatingView's theming and touch handling without a hosting activity. ratingRow searches
 * the view tree depth-first for the first horizontal LinearLayout with exactly three children, and
 * treats it as the row of rating items. tap sends a press to the centre of one child through the
 * row's dispatchTouchEvent. The touch test measures and lays out the view first, so the children
 * have bounds for tap to aim at.
 */
package com.synevik.library

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.core.options.design.HCTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J20: the rating panel reports the value under the finger (1 poor to 3 great), once. */
@RunWith(RobolectricTestRunner::class)
class RatingViewTest {

    /**
     * Returns null when no such row exists, including when the view is not a ViewGroup.
     */
    private fun ratingRow(view: View): ViewGroup? = when {
        view is LinearLayout && view.orientation == LinearLayout.HORIZONTAL && view.childCount == 3 -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { ratingRow(view.getChildAt(it)) }
        else -> null
    }

    private fun tap(row: ViewGroup, item: Int, end: Int = MotionEvent.ACTION_UP) {
        val child = row.getChildAt(item)
        // left, right, top and bottom are relative to the row, which is the coordinate space the
        // row's dispatchTouchEvent expects.
        val x = (child.left + child.right) / 2f
        val y = (child.top + child.bottom) / 2f
        val time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The second event ends the press 50 ms after the down, as an up by default or as a cancel
        // when asked.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, end, x, y, 0))
    }

    @Test
    fun aThemeGivesTheCardItsBackgroundAndReadableTexts() {
        val context = RuntimeEnvironment.getApplication()
        // The only change from the default theme is the chat area's background colour resource,
        // hc_main_dark.
        val theme = HCTheme.Builder(HCTheme.Type.DEFAULT)
            .setChatAreaTheme(HCChatAreaTheme.Builder().apply { additionalMessagesBackgroundColor = R.color.hc_main_dark }.build()).build()
        // The chat's panel hands a rating view its theme as it shows it.
        val view = RatingView(context).apply { onThemeChanged(ThemeController(context).apply { setTheme(theme) }) }

        val dark = context.getColor(R.color.hc_main_dark)
        // The card takes the resolved colour, and every TextView in the view gets the one text
        // colour that getTextColorOf picks for it.
        assertEquals(dark, (view.getChildAt(0) as CardView).cardBackgroundColor.defaultColor)
        assertEquals(setOf(HcColorUtils.getTextColorOf(dark)), texts(view).map { it.currentTextColor }.toSet())
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTappedItemIsReportedOnlyOnceAndACancelledPressNotAtAll() {
        val picked = mutableListOf<Int>()
        val view = RatingView(RuntimeEnvironment.getApplication()).apply { action = { picked += it } }
        // The view is 900 px wide exactly and at most 600 px high; layout then uses its measured
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 900, view.measuredHeight)
        val row = ratingRow(view)!!

        // A press that a scrolling parent takes over is cancelled.
        tap(row, 0, MotionEvent.ACTION_CANCEL)
        assertEquals(emptyList<Int>(), picked)
        tap(row, 2)
        tap(row, 0)

        // The cancel reports nothing. Tapping the third item reports 3 (index + 1), and the later
        // tap on the first item is ignored because a value is reported once only.
        assertEquals(listOf(3), picked)
    }
}
