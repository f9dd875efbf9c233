/*
 * Builds a one-line description of a message part for compact display. File, image, location and
 * video parts become an icon plus a fixed label through createBulletText, and articles use their
 * title. Text parts are rendered through ThemedText, code parts return their raw text, and quotes
 * describe their first quoted item. imageLabel and extension are only passed on when a quote
 * recurses.
 */
package com.synevik.library

import android.content.Context
import kotlin.collections.firstOrNull

/**
 * Returns a CharSequence rather than a String, so the styled text from createBulletText and
 * ThemedText is kept.
 */
fun getPartDescription(
    context: Context,
    part: MessageContent,
    iconTint: Int = context.getColorCompat(R.color.hc_main_color),
    imageLabel: String? = "",
    extension: String = "",
    textSize: Float =
        context.dpToPx(15).toFloat()
): CharSequence =
    when (part) {
        is MessageContent.ArticleContent ->
            context.createBulletText(R.drawable.ic_drive_file,
                iconTint,
                part.article.title ?: context.getString(
                    R.string.hc_attachment_article
                ),
                textSize
            )

        is MessageContent.QuoteContent -> {
            // Only the first quoted item is described. A null or empty items list yields "...".
            part.items?.firstOrNull()?.let {
                // Every styling argument is passed on, so a nested quote keeps the caller's tint
                // and text size.
                getPartDescription(
                    context,
                    it,
                    iconTint,
                    imageLabel,
                    extension,
                    textSize
                )
            } ?: "..."
        }

        is MessageContent.FileContent -> context.createBulletText(R.drawable.ic_hc_attach_file,
            iconTint,
            context.getString(R.string.hc_attachment_file),
            textSize
        )


        is MessageContent.ImageContent -> context.createBulletText(R.drawable.ic_hc_image,
            iconTint,
            context.getString(
                R.string.hc_attachment_image
            ),
            textSize
        )

        is MessageContent.LocationContent -> context.createBulletText(R.drawable.ic_hc_place,
            iconTint,
            context.getString(
                R.string.hc_attachment_location
            ),
            textSize
        )

        is MessageContent.TextContent -> ThemedText(context, ViewStyle.Builder().build(), part.text).toCharSequence(true) ?: "..."
        is MessageContent.CodeContent -> part.text
        is MessageContent.VideoContent -> context.createBulletText(R.drawable.ic_hc_play_circle,
            iconTint,
            context.getString(R.string.hc_attachment_video),
            textSize
        )
    }
