/*
 * Provides a FrameLayout that switches between a loading state, driven by a progress indicator,
 * and a message state with an optional icon, a title and an optional subtitle. The layout is
 * inflated into this view once. While the view is attached to a window, an observer copies its
 * height onto the placeholder and progress containers, and detaching unregisters it. Each message
 * method shows the placeholder container and calls reset() on the indicator, while
 * showLoadingState hides that container. The Res variants resolve strings through the context and
 * delegate.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible

import com.synevik.library.DataPlaceholderBinding
import com.synevik.library.GlobalLayoutObserver

class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Registered in onAttachedToWindow and released in onDetachedFromWindow, so each attach is
     * paired with one detach.
     */
    private val heightWatcher = GlobalLayoutObserver()

    /**
     * Passing true adds the inflated layout as a child of this view; property initializers run in
     * order, so binding exists before the init block uses it.
     */
    private val binding =
        DataPlaceholderBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.progressIndicator.reset()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keep the placeholder and progress containers as tall as this view
        heightWatcher.attach(this) { newHeight ->
            // Setting the same height would request another layout, and so on every frame.
            if (binding.placeholderContainer.layoutParams.height == newHeight) return@attach
            // Assigning layoutParams back, rather than only mutating them, makes the child request
            // a new layout with the new height.
            binding.placeholderContainer.layoutParams = binding.placeholderContainer.layoutParams.apply {
                height = newHeight
            }
            binding.progressContainer.layoutParams = binding.progressContainer.layoutParams.apply {
                height = newHeight
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A view that is attached again registers a new callback in onAttachedToWindow.
        heightWatcher.detach()
    }

    /**
     * Colours the title and subtitle only; the icon is coloured separately through tintIcon.
     */
    fun setPlaceholderColor(color: Int) {
        binding.placeholderTitle.setTextColor(color)
        binding.placeholderSubtitle.setTextColor(color)
    }

    fun setProgressColor(color: Int) {
        binding.progressIndicator.setIndicatorColor(color)
    }

    /**
     * When not loading this stops the indicator through toggleProgress(false).
     */
    fun setLoading(isLoading: Boolean) = if (isLoading) {
        showLoadingState()
    } else {
        toggleProgress(false)
    }

    /**
     * Passing false keeps the container hidden but calls hide() instead of the reset() used by the
     * other methods.
     */
    fun showLoadingState(isLoading: Boolean = true) {
        binding.placeholderContainer.visibility = View.GONE

        if (isLoading) {
            binding.progressIndicator.show()
        } else {
            binding.progressIndicator.hide()
        }
    }

    fun showMessage(text: CharSequence, @DrawableRes icon: Int?) {
        binding.placeholderContainer.visibility = View.VISIBLE
        // Only the title is set here, so the subtitle stays hidden even if an earlier call filled
        // it.
        binding.placeholderSubtitle.visibility = View.GONE
        binding.progressIndicator.reset()

        binding.placeholderIcon.apply {
            // A null icon hides the view and leaves its previous image in place.
            isVisible = icon != null
            icon?.let { setImageResource(it) }
        }

        binding.placeholderTitle.text = text
    }

    fun showTextRes(@StringRes text: Int, @DrawableRes icon: Int? = null) {
        showMessage(context.getString(text), icon)
    }

    fun showTitleAndSubtitle(
        title: CharSequence,
        subtitle: CharSequence,
        @DrawableRes icon: Int?
    ) {
        binding.placeholderContainer.visibility = View.VISIBLE
        binding.placeholderSubtitle.visibility = if (subtitle.isBlank()) View.GONE else View.VISIBLE
        binding.progressIndicator.reset()

        binding.placeholderIcon.apply {
            isVisible = icon != null
            icon?.let { setImageResource(it) }
        }
        binding.placeholderTitle.text = title
        binding.placeholderSubtitle.text = subtitle
    }

    /**
     * Both ids are passed to getString, which throws Resources.NotFoundException for an id that
     * does not exist.
     */
    fun showTitleAndSubtitleRes(title: Int, subtitle: Int, @DrawableRes icon: Int?) {
        showTitleAndSubtitle(context.getString(title), context.getString(subtitle), icon)
    }

    fun toggleProgress(visible: Boolean = true) = if (visible) {
        binding.progressIndicator.start()
    } else {
        binding.progressIndicator.reset()
    }

    fun tintIcon(@ColorInt color: Int) {
        // SRC_IN keeps the icon's shape and alpha and replaces its colours with the given colour.
        binding.placeholderIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun hidePlaceholder() {
        binding.progressIndicator.reset()
        binding.placeholderContainer.visibility = View.GONE
    }

    fun showMessageRes(@StringRes message: Int, @DrawableRes icon: Int? = null) {
        showMessage(context.getString(message), icon)
    }
}
