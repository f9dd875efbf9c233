/*
 * View and drawable extension helpers for color tinting, avatar setup, list dividers and fade
 * animations. They also include a touch listener that turns quick taps, and drags past the view's
 * bottom, into a focus change plus a callback. setTapListener relies on the private makeFocusable,
 * which hides the keyboard before moving focus.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView

internal fun Drawable.tintWithColor(context: Context, @ColorRes colorId: Int) {
    // SRC_IN keeps the drawable's alpha shape and replaces its colors with the resolved color.
    colorFilter = PorterDuffColorFilter(context.getColorCompat(colorId), PorterDuff.Mode.SRC_IN)
}

internal fun View.resolveColor(@ColorRes colorId: Int) = context.getColorCompat(colorId)

internal fun ImageView.setTintColor(@ColorInt color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

internal fun View?.setTapListener(focusableView: View? = null, action: (() -> Unit)? = null) {
    val anchorView = this ?: return
    anchorView.setOnTouchListener(object : View.OnTouchListener {
        // Kept across events so that ACTION_UP can measure the time since the last ACTION_DOWN.
        private var lastTapTime: Long = 0

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                // This fires on every move event past the bottom, so a long drag can run the
                // action several times.
                MotionEvent.ACTION_MOVE -> if (event.y > anchorView.bottom) {
                    makeFocusable(focusableView, action, v)
                }
                MotionEvent.ACTION_UP -> {
                    // A release shortly after the press counts as a tap
                    if (lastTapTime + 400 > System.currentTimeMillis()) {
                        makeFocusable(focusableView, action, v)
                        anchorView.performClick()
                    }
                }
                MotionEvent.ACTION_DOWN -> lastTapTime = System.currentTimeMillis()
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false
        }

    })
}

private fun makeFocusable(focusable: View?, action: (() -> Unit)?, currentView: View) {
    currentView.context.hideKeyboard()
    (focusable ?: currentView).apply {
        isFocusable = true
        isClickable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    action?.invoke()
}

internal fun AvatarView.setupAvatar(
    imageUrl: String?,
    name: String?,
    backgroundPlaceholderColor: Int,
    defaultDrawable: Drawable? = null,
    textColor: Int? = null
) {
    val initials: String = initials(name)
    // Cancels any image request still loading into this view before new content is set.
    clear()
    setTextColor(textColor ?: Color.WHITE)
    setBackgroundPlaceholderColor(backgroundPlaceholderColor)
    setPlaceholderText(initials)
    setVolumetricType(AvatarDrawable.Volumetric.PLACEHOLDER)

    val regular = ResourcesCompat.getFont(context, R.font.open_sans_medium)
    setTextTypeface(regular)

    // A non-blank URL wins over defaultDrawable; with neither, the image is cleared and the
    // initials placeholder remains.
    when {
        !imageUrl.isNullOrBlank() -> {
            loadImageWithTransform(imageUrl)
        }
        defaultDrawable != null -> setImageDrawable(defaultDrawable)
        else -> {
            setImageDrawable(null)
            clear()
        }
    }
}

internal fun RecyclerView.addDividerDecoration(
    orientation: Int = RecyclerView.VERTICAL,
    startMargin: Int = 0,
    endMargin: Int = 0,
    height: Int = context.dpToPx(1),
    @ColorInt color: Int? = null,
    reverse: Boolean = true,
    itemFilter: ChatDividerDecoration.ItemFilter? = null
) {
    // Without a color, the divider falls back to a translucent black.
    val divider = ColorDrawable(color ?: 0x33000000)
    // With reverse set to false, the start and end margins are swapped.
    val decorator = ChatDividerDecoration(
        divider = divider,
        insetStart = if (reverse) startMargin else endMargin,
        insetEnd = if (reverse) endMargin else startMargin,
        sizeOverride = height,
        tintColor = color,
        itemFilter = itemFilter,
    )
    decorator.setOrientation(orientation)
    addItemDecoration(decorator)
}

internal fun RecyclerView.isFirstVisibleItem(position: Int): Boolean {
    // Only a LinearLayoutManager can answer; any other layout manager gives false, and so does a
    // first item that is only partly visible.
    return (layoutManager as? LinearLayoutManager)?.let {
        it.findFirstCompletelyVisibleItemPosition() == position
    } ?: false
}

internal fun View.fadeIn(animDuration: Long = 100) {
    // Views that are already visible are left alone, so repeated calls do not restart the fade.
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().setDuration(animDuration).alpha(1f)
    }
}

internal fun View.fadeOutAndGone(animDuration: Long = 100) {
    if (visibility != View.GONE) {
        // The view stays in the layout until the fade ends, and only then turns GONE.
        animate().setDuration(animDuration).alpha(0f).withEndAction {
            visibility = View.GONE
        }
    }
}

fun ViewGroup?.getChildAtOrNull(childIndex: Int?): View? {
    this ?: return null
    childIndex ?: return null
    // Example: with 3 children, an index of 3 or -1 returns null instead of throwing.
    if (childIndex !in 0 until childCount) {
        return null
    }
    return getChildAt(childIndex)
}
