/*
 * Shows a location part of a message as one text line. Tapping it opens the place as a geo URI.
 * Text colour and bubble follow the theme and the author flag.
 */
package com.synevik.library

import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView

/** A location part of a message: its title, which opens the place on a map. */
internal class LocationView(context: Context) : FrameLayout(context), ThemeController.ThemeChangeListener {

    /**
     * Chooses the author's or the other side's colours; it only takes effect at the next
     * onThemeChanged.
     */
    var author = false

    private val titleView = TextView(context)

    var location: ChatMessage.Location? = null
        set(value) {
            field = value
            // With no title, the coordinates show instead, as "latitude, longitude".
            titleView.text = value?.title ?: "${value?.latitude}, ${value?.longitude}"
        }

    init {
        addView(titleView)
        setOnClickListener {
            // For example, latitude 59.9 and longitude 10.7 give geo:59.9,10.7. A tap does nothing
            // while no location is set.
            location?.let { context.openUrl(Uri.parse("geo:${it.latitude},${it.longitude}").toString()) }
        }
    }

    override fun onThemeChanged(themeController: ThemeController) {
        titleView.setTextColor(themeController.getMessageColors(author).colorText)
        background = themeController.getBubbleDrawable(author)
    }
}
