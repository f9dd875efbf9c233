/*
 * Coil view target that puts each placeholder, result or error drawable into an ImageView and
 * sizes the view to a fixed maximum width, with a height derived from the drawable's proportions.
 * Coil's request callbacks and the lifecycle's onDestroy all go through setDrawableAndResize.
 * Lifecycle start and stop set isStarted, which updateAnimation reads to start or stop an
 * animatable drawable. onDestroy also cancels the view's Coil request before emptying the view.
 */
package com.synevik.library.utils.image.coil.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil.clear
import coil.drawable.CrossfadeDrawable
import coil.target.PoolableViewTarget
import coil.transition.TransitionTarget
import com.synevik.library.DimensionUtils
import com.synevik.library.calculateHeight
import com.synevik.library.R

internal class ResizeTarget(override val view: ImageView) : PoolableViewTarget<ImageView>, TransitionTarget, DefaultLifecycleObserver {

    /**
     * Holds the lifecycle state and stays false until onStart(owner), so animations stay stopped
     * before the owner starts.
     */
    private var isStarted = false

    override val drawable: Drawable?
        get() = view.drawable

    override fun onClear() {
        setDrawableAndResize(null)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        view.clear()
        setDrawableAndResize(null)
    }

    override fun onError(error: Drawable?) {
        setDrawableAndResize(error)
    }

    override fun onStart(placeholder: Drawable?) {
        setDrawableAndResize(placeholder)
    }

    override fun onStart(owner: LifecycleOwner) {
        isStarted = true
        updateAnimation()
    }

    override fun onStop(owner: LifecycleOwner) {
        isStarted = false
        updateAnimation()
    }

    override fun onSuccess(result: Drawable) {
        setDrawableAndResize(result)
    }

    private fun setDrawableAndResize(drawable: Drawable?) {
        // A null drawable leaves the current size untouched and only clears the image.
        if (drawable != null) {
            val context = view.context
            val maxWidth = DimensionUtils.getDimension(context, R.dimen.hc_max_message_elements_wight)
            val (previewWidth, previewHeight) = if (drawable is CrossfadeDrawable) {
                Pair(
                    drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight
                )
            } else if (drawable is BitmapDrawable) {
                Pair(
                    drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight
                )
            } else if (drawable is ColorDrawable) {
                Pair(
                    drawable.bounds.right.toFloat(),
                    drawable.bounds.bottom
                )
            } else {
                Pair(
                    drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight
                )
            }
            val targetHeight = calculateHeight(previewWidth, previewHeight, maxWidth)
            val layoutParams = view.layoutParams
            // Width is always set to maxWidth; only the height follows the drawable.
            val params = layoutParams?.apply {
                height = targetHeight
                width = maxWidth
            }
            view.layoutParams = params
        }
        // Stop the previous drawable's animation.
        (view.drawable as? Animatable)?.stop()

        // Set the new drawable.
        view.setImageDrawable(drawable)

        // The old drawable was stopped above before being replaced; the new one animates only if
        // the lifecycle is started.
        updateAnimation()
    }

    /** Start the drawable if [isStarted]. Stop the drawable if it's not [isStarted]. */
    private fun updateAnimation() {
        // Drawables that are not animatable, and null, need no work.
        val animatable = view.drawable as? Animatable ?: return
        if (isStarted) animatable.start() else animatable.stop()
    }

}
