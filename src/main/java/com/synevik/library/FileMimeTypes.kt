package com.synevik.library

/**
 * The kinds of file a customer may attach when the host app sets none.
 */
object FileMimeTypes {
    /**
     * Wildcards cover every subtype of image, video, audio and text. The other entries are exact
     * types. Each call builds a new array.
     */
    @JvmStatic
    fun defaults(): Array<String> = arrayOf(
        "image/*",
        "video/*",
        "audio/*",
        "text/*",
        "application/pdf",
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/zip"
    )
}
