/*
 * Ties an input value to the checkbox states in which it is shown.
 */
package com.synevik.library

internal class ConditionalInput(val showWhenChecked: Boolean,
                                val showWhenUnchecked: Boolean, val value: String?) {

    /**
     * True only if the input is shown for this state and the value holds non-blank text.
     */
    fun isValidFor(checked: Boolean): Boolean {
        val shownChecked = checked && showWhenChecked
        val shownUnchecked = !checked && showWhenUnchecked
        val value = value
        return (shownChecked || shownUnchecked) && (value != null) && (value.isNotBlank())
    }

}
