/*
 * Scales a bitmap to fill the requested pixel size while keeping its aspect ratio, then draws it
 * into a pooled bitmap so any overflow is cut off. Horizontal overflow is always split evenly,
 * while vertical placement follows the crop type. The key includes the crop type, so results for
 * different types stay apart.
 */
package com.synevik.library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import coil.bitmap.BitmapPool
import coil.size.PixelSize
import coil.size.Size
import coil.transform.Transformation
import kotlin.math.max

internal class CropTransformation(
    private val cropType: CropType = CropType.CENTER
) : Transformation {

    internal enum class CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    override fun key(): String = "${CropTransformation::class.java.name}-$cropType"

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {

        val width: Int = (size as? PixelSize)?.width ?: input.width
        val height: Int = (size as? PixelSize)?.height ?: input.height
        val output = pool.get(width, height, input.config ?: Bitmap.Config.ARGB_8888)

        output.setHasAlpha(true)

        // The larger ratio makes the scaled image cover both sides. For example, a 200x100 input
        // into 100x100 gives a scale of 1.0 and drawLeft -50, so 50 pixels are cut from each side.
        val scale = max(width.toFloat() / input.width, height.toFloat() / input.height)
        val scaleWidth = input.width * scale
        val scaleHeight = input.height * scale

        val drawLeft = (width - scaleWidth) / 2
        val drawTop = computeOffset(height.toFloat(), scaleHeight)

        val drawRight = drawLeft + scaleWidth
        val drawBottom = drawTop + scaleHeight

        val center = RectF(drawLeft, drawTop, drawRight, drawBottom)
        Canvas(output).drawBitmap(input, null, center, null)

        pool.put(input)

        return output
    }

    /**
     * For CENTER or BOTTOM the offset is zero or negative whenever the scaled image is taller than
     * the target. TOP keeps the top edge and BOTTOM keeps the bottom edge.
     */
    private fun computeOffset(pic: Float, crop: Float): Float {
        return when (cropType) {
            CropType.TOP -> 0f
            CropType.CENTER -> (pic - crop) / 2
            CropType.BOTTOM -> pic - crop
        }
    }
}
