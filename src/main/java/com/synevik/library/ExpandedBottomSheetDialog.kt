/*
 * Bottom sheet dialog that draws edge to edge, with a transparent window and status bar, can
 * narrow the sheet to a width from a dimension resource, and opens the sheet fully or half
 * expanded. onCreate adjusts the window and the sheet layout once. show and showHalfExpanded each
 * show the dialog and then post the state change to the sheet view, so it runs on a later
 * main-thread pass after show has returned.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class ExpandedBottomSheetDialog(
    context: Context,
    theme: Int
) : BottomSheetDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = this.window

        // Turning off fitsSystemWindows on the container and the coordinator lets the sheet extend
        // under the system bars instead of being padded by their insets.
        window?.findViewById<View>(
            R.id.container
        )?.fitsSystemWindows = false

        window?.findViewById<View>(
            R.id.coordinator
        )?.fitsSystemWindows = false

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The status bar color setter exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window?.statusBarColor = Color.TRANSPARENT
        }

        findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )?.let { view ->
            val width = DimensionUtils.getDimension(
                context,
                R.dimen.hc_bottom_dialog_width
            )
            // Reassigning the layout params makes the view lay out again with the new width; a
            // width resource of zero or less keeps the default width.
            view.layoutParams = view.layoutParams.also {
                if (width > 0) {
                    it.width = DimensionUtils.getDimension(
                        context,
                        R.dimen.hc_bottom_dialog_width
                    )
                }
            }
        }
    }

    override fun show() {
        super.show()
        findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )?.let { view ->
            view.post { expand(view) }
        }
    }

    fun showHalfExpanded() {
        super.show()
        findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )?.let { view ->
            view.post { halfExpand(view) }
        }
    }

    companion object {
        @JvmStatic
        private fun expand(view: View) {
            BottomSheetBehavior.from(view).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        @JvmStatic
        private fun halfExpand(view: View) {
            BottomSheetBehavior.from(view).apply {
                state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }
    }
}
