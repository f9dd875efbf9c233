/*
 * Wheel picker of month names, numbered 1 to 12, that narrows to the months allowed by optional
 * minimum and maximum dates in a given year. setMinDate and setMaxDate only record the limits and
 * their years; setYear turns them into month bounds, rebuilds the items and clamps the selection.
 * Wheel positions are offset by minMonth, so a selection must follow each rebuild. Scrolling
 * updates selectedMonth and reports the month, starting at 1, to the listener.
 */
package com.synevik.library.utils.views.chat_bot_views.date

import android.content.Context
import android.util.AttributeSet
import com.synevik.library.HcWheelPicker
import com.synevik.library.R
import java.util.Calendar

class HcMonthPicker @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HcWheelPicker<HcMonthPicker.MonthItem>(context, attrs, defStyleAttr) {

    interface MonthListener {
        fun onMonthSelected(month: Int)
    }

    class MonthItem(private val title: String, val month: Int) {

        override fun toString(): String {
            return title
        }
    }

    var onMonthSelectedListener: MonthListener? = null
    private var maxDate = Defaults.MAXIMUM_DATE
    private var minDate = Defaults.MINIMUM_DATE
    private var maxYear = Defaults.MAXIMUM_YEAR
    private var minYear = Defaults.MINIMUM_YEAR
    private var minMonth = Defaults.MONTH_MINIMUM
    private var maxMonth = Defaults.MONTH_MAXIMUM
    private var selectedMonth = 0

    fun selectMonth(month: Int, animated: Boolean) {
        // The wheel position is the month minus the first listed month; with minMonth 4, month 6
        // is at position 2.
        setSelectedItemPosition(month - minMonth, animated)
        selectedMonth = month
    }

    fun defaultMonthItems() {
        val monthItems: MutableList<MonthItem> = ArrayList()
        val months = context.resources.getStringArray(R.array.hc_month)
        var i = minMonth
        while (i <= maxMonth) {
            // Months start at 1 while the string array starts at 0, so month 1 reads entry 0; the
            // array needs at least maxMonth entries.
            val item = months[i - 1]
            monthItems.add(MonthItem(item, i))
            i++
        }
        setDataList(monthItems)
    }

    fun getSelectedMonth(): Int {
        return selectedMonth
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = maxDate
        maxYear = calendar[Calendar.YEAR]
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = minDate
        minYear = calendar[Calendar.YEAR]
    }

    fun setSelectedMonth(selectedMonth: Int) {
        selectMonth(selectedMonth, true)
    }

    fun setYear(year: Int) {
        minMonth = Defaults.MONTH_MINIMUM
        maxMonth = Defaults.MONTH_MAXIMUM
        // The month cap applies only when a maximum date is set and its year is the one shown;
        // Calendar.MONTH starts at 0, so a maximum in March gives 2 + 1 = 3.
        if (maxDate != Defaults.MAXIMUM_DATE && maxYear == year) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = maxDate
            maxMonth = cal[Calendar.MONTH] + 1
        }
        if (minDate != Defaults.MINIMUM_DATE && minYear == year) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = minDate
            minMonth = cal[Calendar.MONTH] + 1
        }
        defaultMonthItems()
        // The selection is clamped into the new range; a selected November with maxMonth 3 moves
        // to March without animation.
        if (selectedMonth > maxMonth) {
            selectMonth(maxMonth, false)
        } else if (selectedMonth < minMonth) {
            selectMonth(minMonth, false)
        } else {
            selectMonth(selectedMonth, false)
        }
    }

    companion object Defaults {
        // a date of 0 means no limit has been set
        private const val MAXIMUM_DATE = 0L
        private const val MINIMUM_DATE = 0L
        private const val MONTH_MAXIMUM = 12
        private const val MONTH_MINIMUM = 1
        private const val MAXIMUM_YEAR = 0
        private const val MINIMUM_YEAR = 0
    }

    init {
        setItemMaximumWidthText("00")
        // The selection starts at the current month.
        selectedMonth = Calendar.getInstance()[Calendar.MONTH] + 1
        defaultMonthItems()
        selectMonth(selectedMonth, false)
        setOnWheelChangeListener(object : HcWheelPicker.OnWheelChangeListener<MonthItem> {
            override fun onItemSelected(item: MonthItem, position: Int) {
                selectedMonth = item.month
                onMonthSelectedListener?.onMonthSelected(item.month)
            }
        })
    }
}
