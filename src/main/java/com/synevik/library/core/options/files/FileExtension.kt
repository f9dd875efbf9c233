/*
 * Pairs a display title with one or more extension strings, is Serializable, and bases equality
 * and hashing on the array contents.
 */
package com.synevik.library.core.options.files

import java.io.Serializable

data class FileExtension(
    val title: String,
    val extensions: Array<String>
): Serializable {

    /**
     * Wraps a single extension in a one-element array, so FileExtension("Images", "png") equals
     * FileExtension("Images", arrayOf("png")).
     */
    constructor(title: String, extension: String): this(title, arrayOf(extension))

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileExtension

        if (title != other.title) return false
        if (!extensions.contentEquals(other.extensions)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // Mixes the content hash into the title hash, so instances that are equal by content also
        // hash equally.
        result = 31 * result + extensions.contentHashCode()
        return result
    }
}
