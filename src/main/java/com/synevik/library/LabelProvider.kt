/*
 * Supplies a label; unless overridden, the default label is the same label.
 */
package com.synevik.library

interface LabelProvider {
    fun getLabel(): String

    @Suppress("unused")
    fun getDefaultLabel(): String = getLabel()
}
