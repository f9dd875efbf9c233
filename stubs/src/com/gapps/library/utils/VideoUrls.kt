// Stand-in for the video-preview library's link check (not served by any registry here).
@file:JvmName("VideoUrls")

package com.gapps.library.utils

private val videoLink = Regex(
    """^(https?://)?(www\.|m\.|player\.)?(youtube\.com/(watch\?|embed/|shorts/)|youtu\.be/|vimeo\.com/\d|dailymotion\.com/video/|dai\.ly/|rutube\.ru/video/|twitch\.tv/videos/|facebook\.com/.+/videos/|vk\.com/video).*""",
    RegexOption.IGNORE_CASE
)

/** True for a link to a page of a known video host. */
fun isVideoUrl(url: String?): Boolean = url != null && videoLink.matches(url.trim())

@JvmName("isVideoUrlExtension")
fun String.isVideoUrl(): Boolean = isVideoUrl(this)
