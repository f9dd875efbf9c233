/*
 * Lets theme parts carry a mutable custom main colour and a flag saying whether to use it.
 */
package com.synevik.library.core.options.design

interface HcThemeItem {

    var customMainColor: Int?

    var usesCustomMainColor: Boolean
}
