/*
 * Guesses a wildcard MIME type from text that names an image file or link.
 */
package com.synevik.library

private val mediaRegex = "(?:\\!\\[[\\w ]*\\][\\(]?)?((?:http[s]?:\\/\\/)?[\\S]+\\.(?:png|jpg|jpeg|gif|svg))[\\)]?[\\S]*".toRegex()

fun String.mimeTypeOf(): String = lowercase().run {
    if (mediaRegex.find(this) != null) {
        "image/*"
    } else {
        "file/*"
    }
}
