/*
 * Shows an icon that can switch into a loading state with a progress bar and, optionally, a cancel
 * button, and animates between the two states. setLoading is the single entry point. It fades the
 * progress container in or out and, depending on cancellable, either swaps the icon for the cancel
 * button or only shrinks and regrows the icon. Small listener classes attached to the hide
 * animations set views GONE, and every animation uses one shared duration.
 */
package com.synevik.library.utils.views.icon_progress

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.synevik.library.IconProgressBinding
import com.synevik.library.ThemeController

internal class HcIconProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeChangeListener {

    /**
     * Read on every setLoading call. When false, the cancel button is never shown or hidden, and
     * the icon stays visible and only scales.
     */
    var cancellable: Boolean = true

    /**
     * Holds the last state passed to setLoading, not whether an animation is still running.
     */
    private var loading = false

    /**
     * Inflated with attachToParent true, so the icon, progress container and cancel button become
     * children of this FrameLayout.
     */
    private val binding = IconProgressBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Chooses which file icon colour onThemeChanged asks for. It is read only there, so a change
     * shows after the next theme change.
     */
    var author = false

    fun setImageResource(icon: Int) {
        binding.hcIcon.setImageResource(icon)
    }

    fun setLoading(isLoading: Boolean) {
        // Repeated calls with the same state return here, so running animations are not restarted.
        if (loading == isLoading) return

        loading = isLoading

        with(binding) {
            if (isLoading) {
                hcProgressBarContainer.visibility = View.VISIBLE

                // Alpha is reset to 0 so the fade always starts from fully transparent, even if a
                // hide fade was still running. The hide listener goes first, so a hide that this
                // fade cancels leaves the container alone.
                hcProgressBarContainer.alpha = 0f
                hcProgressBarContainer.animate()
                    .setListener(null)
                    .alpha(1f)
                    .setDuration(DURATION)
                    .start()
            } else {
                hcProgressBarContainer.animate()
                    .alpha(0f)
                    .setDuration(DURATION)
                    .setListener(
                        ProgressHideListener(this)
                    )
                    .start()
            }

            if (cancellable) {
                if (isLoading) {
                    hcActionCancel.visibility = View.VISIBLE

                    hcActionCancel.alpha = 0f
                    hcActionCancel.scaleX = CANCEL_BUTTON_START_SCALE
                    hcActionCancel.scaleY = CANCEL_BUTTON_START_SCALE
                    // Clearing the listener matters because a view's animator keeps the last
                    // listener set on it. After a hide, that listener is ActionCancelHideListener,
                    // whose end callback would set the button GONE when this show finishes.
                    hcActionCancel.animate()
                        .setListener(null)
                        .scaleX(CANCEL_BUTTON_FINISH_SCALE)
                        .scaleY(CANCEL_BUTTON_FINISH_SCALE)
                        .alpha(1f)
                        .setDuration(DURATION)
                        .start()

                    // The icon shrinks from 1 to 0.5 while fading out, so the cancel button seems
                    // to grow in its place over the same DURATION.
                    hcIcon.animate()
                        .scaleX(ICON_START_SCALE)
                        .scaleY(ICON_START_SCALE)
                        .alpha(0f)
                        .setDuration(DURATION)
                        .setListener(
                            IconHideListener(this)
                        )
                        .start()
                } else {
                    // Only scale is animated here, so the button stays opaque until the listener
                    // sets it GONE when the shrink ends.
                    hcActionCancel.animate()
                        .scaleX(CANCEL_BUTTON_START_SCALE)
                        .scaleY(CANCEL_BUTTON_START_SCALE)
                        .setDuration(DURATION)
                        .setListener(
                            ActionCancelHideListener(this)
                        )
                        .start()

                    // The icon is reset to transparent and half size, and its listener is cleared,
                    // so it always grows back from the same start even if a hide was mid-way.
                    hcIcon.alpha = 0f
                    hcIcon.scaleX = ICON_START_SCALE
                    hcIcon.scaleY = ICON_START_SCALE
                    hcIcon.animate()
                        .setListener(null)
                        .alpha(1f)
                        .scaleX(ICON_FINISH_SCALE)
                        .scaleY(ICON_FINISH_SCALE)
                        .setDuration(DURATION)
                        .start()
                }
            } else {
                // Without a cancel button, the icon stays opaque and only shrinks to half size
                // under the progress bar, then grows back when loading stops.
                if (isLoading) {
                    hcIcon.animate()
                        .scaleX(ICON_START_SCALE)
                        .scaleY(ICON_START_SCALE)
                        .setDuration(DURATION)
                        .start()
                } else {
                    hcIcon.animate()
                        .scaleX(ICON_FINISH_SCALE)
                        .scaleY(ICON_FINISH_SCALE)
                        .setDuration(DURATION)
                        .start()
                }
            }
        }

    }

    class ProgressHideListener(
        private val binding: IconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationCancel(animator: Animator) {
            binding.hcProgressBarContainer.visibility = View.GONE
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Sets the cancel button to GONE once its hide animation ends, normally or cancelled.
     */
    class ActionCancelHideListener(
        private val binding: IconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            binding.hcActionCancel.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
    }

    class IconHideListener(
        private val binding: IconProgressBinding
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationCancel(animator: Animator) {
            binding.hcIcon.visibility = View.GONE
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * The same colour goes to both the icon tint and the bar's stroke, so they always match after
     * a theme change.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        val color = themeController.getFileIconColor(author)

        with(binding) {
            hcIcon.setColorFilter(color)
            hcProgressBar.setForegroundStrokeColor(color)
        }
    }

    /**
     * Replaces any earlier click listener. The click fires whenever the button is visible and does
     * not check the loading state.
     */
    fun setCancelAction(action: () -> Unit) {
        binding.hcActionCancel.setOnClickListener {
            action()
        }
    }

    // Takes a 0..1 fraction and passes it to the bar multiplied by 100
    fun setProgress(progress: Float) {
        // For example, 0.42 gives 42. No clamping happens here, so 1.5 gives 150.
        binding.hcProgressBar.setProgress(progress * 100)
    }

    companion object {
        /**
         * Milliseconds, shared by every show and hide animation so all parts of one state change
         * finish together.
         */
        private const val DURATION = 220L
        private const val ICON_START_SCALE = .5f
        private const val ICON_FINISH_SCALE = 1f
        private const val CANCEL_BUTTON_START_SCALE = .5f
        private const val CANCEL_BUTTON_FINISH_SCALE = 1f
    }
}
