package com.synevik.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.res.Resources
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A theme colour read as a colour resource, or as the colour itself when it names none. */
internal fun Int.resolveColor(context: Context): Int = try {
    // A colour resource id resolves to its colour; any other int makes getColor throw, and is then
    // used as the ARGB colour itself.
    ContextCompat.getColor(context, this)
} catch (e: Resources.NotFoundException) {
    this
}

/** The text colour readable on this background colour. */
internal fun Int.textColor(): Int = HcColorUtils.getTextColorOf(this)

/**
 * Same result as textColor.
 */
internal fun Int.onColor(): Int = textColor()

internal fun Int.dpToPxInt(context: Context): Int = context.dpToPx(this)

/**
 * False when there is no LinearLayoutManager or the item is only partly visible.
 */
internal fun RecyclerView.isAtPosition(position: Int): Boolean =
    (layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() == position

internal fun showView(view: View?, duration: Long = 200) {
    view ?: return
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setDuration(duration).start()
}

internal fun hideView(view: View?, duration: Long = 200) {
    view ?: return
    // The view stays VISIBLE while fading and becomes GONE only when the animation ends.
    view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }.start()
}

/** Offers the file to the apps that can take it. */
internal fun Context.shareFile(uri: Uri?, mimeType: String? = null) {
    uri ?: return
    // A null mime type shares the file as any type.
    val intent = Intent(Intent.ACTION_SEND)
        .setType(mimeType ?: "*/*")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets this start from a context that is not an activity.
    startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
