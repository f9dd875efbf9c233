// Stand-in for the video-preview library's VideoPreviewModel (not served by any registry here).
package com.gapps.library.api.models.video

/** What a video link resolved to: its address, the title and thumbnail its page announces. */
data class VideoPreviewModel(
    val url: String?,
    val videoTitle: String?,
    val thumbnailUrl: String?
) {
    companion object {
        /** A link that could not be read: callers show their placeholder for this title. */
        fun error(url: String?) = VideoPreviewModel(url, "Not found", null)
    }
}
