package com.synevik.library

/** A decimal number as the customer typed it, with a comma read as the decimal point. */
class FloatTextFormatter : TextFormatter {
    /**
     * For example, " 3,5 " becomes "3.5". A null input gives "".
     */
    override fun format(value: CharSequence?): String = value?.toString()?.trim()?.replace(',', '.').orEmpty()
}
