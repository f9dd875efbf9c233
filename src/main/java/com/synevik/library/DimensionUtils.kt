package com.synevik.library

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Dimension resources read in pixels.
 */
internal object DimensionUtils {
    /** Rounded to whole pixels, for sizes and margins. */
    fun getDimension(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)

    /** Exact, for text sizes. */
    fun getDimen(context: Context, @DimenRes res: Int): Float = context.resources.getDimension(res)
}
