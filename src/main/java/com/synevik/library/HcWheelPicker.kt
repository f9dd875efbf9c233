package com.synevik.library

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A wheel of items, each shown by its toString(), turned with the platform's number picker. */
open class HcWheelPicker<T> @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NumberPicker(context, attrs, defStyleAttr) {

    interface OnWheelChangeListener<T> {
        fun onItemSelected(item: T, position: Int)
    }

    private var dataList: List<T> = emptyList()

    /**
     * With an empty list the range is 0..0 and no names are set, so the picker shows its number.
     */
    fun setDataList(list: List<T>) {
        dataList = list
        // Cleared first, so the picker never holds fewer names than its new range.
        displayedValues = null
        minValue = 0
        maxValue = (list.size - 1).coerceAtLeast(0)
        if (list.isNotEmpty()) displayedValues = list.map { it.toString() }.toTypedArray()
    }

    fun setSelectedItemPosition(position: Int, animated: Boolean) {
        value = position
    }

    /** The platform picker measures its items itself. */
    fun setItemMaximumWidthText(text: String) {}

    fun setOnWheelChangeListener(listener: OnWheelChangeListener<T>?) {
        // The listener may be null. Positions outside the current data are ignored.
        setOnValueChangedListener { _, _, position ->
            dataList.getOrNull(position)?.let { listener?.onItemSelected(it, position) }
        }
    }
}
