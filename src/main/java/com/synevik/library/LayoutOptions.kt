/*
 * Holds a fixed set of display settings for one item, identified by id. The drawable and color
 * resource ids default to -1, and the pixel paddings default to 0.
 */
package com.synevik.library

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Px

class LayoutOptions(
  val id: Int,
  val title: String? = null,
  val subtitle: String? = null,
  @DrawableRes val iconResId: Int = -1,
  @ColorRes val colorResId: Int = -1,
  @Px val paddingStart: Int = 0,
  @Px val paddingEnd: Int = 0,
  val enabled: Boolean = false,
  val selected: Boolean = false,
  val expanded: Boolean = false
) {
  companion object {}
}
