/*
 * Gives the month, day and year wheels equal widths and keeps them in step. A month or year change
 * rebuilds the day list for that month and then reports. A day change only stores the day and
 * reports. The listener gets the month as the month picker gives it, one-based, since fillDays
 * subtracts one for Calendar.
 */
package com.synevik.library

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.synevik.library.utils.views.chat_bot_views.date.HcMonthPicker
import com.synevik.library.utils.views.chat_bot_views.date.YearPicker
import java.util.Calendar

/** The bot's date answer: month, day and year wheels side by side; each turn reports the date. */
internal class DatePickerView(context: Context) : LinearLayout(context) {

    interface DatePickerListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    private var listener: DatePickerListener? = null
    private val monthPicker = HcMonthPicker(context)
    private val dayPicker = HcWheelPicker<Int>(context)
    private val yearPicker = YearPicker(context)
    /**
     * Starts at today's day of month and is clamped down when a shorter month is chosen: 31
     * becomes 30 in a 30-day month.
     */
    private var day = Calendar.getInstance()[Calendar.DAY_OF_MONTH]

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Zero width with weight 1 gives each wheel a third of the row.
        listOf(monthPicker, dayPicker, yearPicker).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        monthPicker.onMonthSelectedListener = object : HcMonthPicker.MonthListener {
            override fun onMonthSelected(month: Int) = onChanged()
        }
        yearPicker.onYearSelectedListener = object : YearPicker.YearListener {
            override fun onYearSelected(year: Int) {
                // The month picker learns the year before the days are rebuilt.
                monthPicker.setYear(year)
                onChanged()
            }
        }
        dayPicker.setOnWheelChangeListener(object : HcWheelPicker.OnWheelChangeListener<Int> {
            override fun onItemSelected(item: Int, position: Int) {
                day = item
                notifyDate()
            }
        })
        // fillDays reports nothing, so the listener hears of a date only after a wheel turns.
        fillDays()
    }

    fun setOnDateSelectedListener(listener: DatePickerListener) {
        this.listener = listener
    }

    private fun onChanged() {
        fillDays()
        notifyDate()
    }

    /** The day wheel holds the days of the chosen month, keeping the day within them. */
    private fun fillDays() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // clear() drops the time fields so that only the year and month decide the maximum;
        // Calendar months are zero-based, hence the minus one.
        calendar.set(yearPicker.getSelectedYear(), monthPicker.getSelectedMonth() - 1, 1)
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        day = day.coerceAtMost(days)
        dayPicker.setDataList((1..days).toList())
        // The list starts at 1, so day d sits at position d - 1.
        dayPicker.setSelectedItemPosition(day - 1, false)
    }

    private fun notifyDate() {
        listener?.onDateSelected(yearPicker.getSelectedYear(), monthPicker.getSelectedMonth(), day)
    }
}
