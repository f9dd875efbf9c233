/*
 * Wheel picker of consecutive years that starts at the current year ±100 with the current year
 * selected. setStartYear and setEndYear rebuild the list and keep the selection inside the new
 * range, and the wheel position is the year minus startYear. Scrolling updates selectedYear and
 * reports the year to the listener.
 */
package com.synevik.library.utils.views.chat_bot_views.date

import android.content.Context
import android.util.AttributeSet
import com.synevik.library.HcWheelPicker
import java.util.Calendar

class YearPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HcWheelPicker<Int>(context, attrs, defStyleAttr) {

    interface YearListener {
        fun onYearSelected(year: Int)
    }

    var onYearSelectedListener: YearListener? = null
    /**
     * These initial bounds are replaced in init before the list is first built.
     */
    private var startYear = 3000
    private var endYear = 1900
    private var selectedYear = 0

    private fun populateYears() {
        val years: MutableList<Int> = ArrayList()
        for (year in startYear..endYear) {
            years.add(year)
        }
        setDataList(years)
    }

    fun selectYear(year: Int, animated: Boolean) {
        // With startYear 1924, year 2000 sits at position 76; selectedYear is not assigned here.
        setSelectedItemPosition(year - startYear, animated)
    }

    fun getSelectedYear(): Int {
        return selectedYear
    }

    fun setEndYear(endYear: Int) {
        this.endYear = endYear
        populateYears()
        // A selection past the new end moves to the end year; otherwise the old selection is
        // placed again in the rebuilt list.
        if (selectedYear > this.endYear) {
            selectYear(this.endYear, false)
        } else {
            selectYear(selectedYear, false)
        }
    }

    fun setSelectedYear(selectedYear: Int) {
        selectYear(selectedYear, true)
    }

    fun setStartYear(startYear: Int) {
        this.startYear = startYear
        populateYears()
        // A start year later than the selection moves the wheel to the start year.
        if (this.startYear > selectedYear) {
            selectYear(this.startYear, false)
        } else {
            selectYear(selectedYear, false)
        }
    }

    init {
        setItemMaximumWidthText("0000")
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        // For a current year Y the list runs from Y - 100 to Y + 100, which is 201 entries.
        startYear = currentYear - 100
        endYear = currentYear + 100
        selectedYear = currentYear
        populateYears()
        selectYear(selectedYear, false)
        setOnWheelChangeListener(object : HcWheelPicker.OnWheelChangeListener<Int> {
            override fun onItemSelected(item: Int, position: Int) {
                selectedYear = item
                onYearSelectedListener?.onYearSelected(item)
            }
        })
    }
}
