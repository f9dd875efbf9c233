/*
 * Models a selectable file whose url also serves as its path. getFileName takes the last path
 * segment and hasExtensionIn checks the url against a list of extensions, returning false for a
 * null list. Equality and hashing use only the id, so two items with the same id count as one in
 * sets and maps even when their other fields differ.
 */
package com.synevik.library

import java.io.File

class FileItem(
    id: Int = 0,
    title: String? = null,
    url: String? = null,
) : SelectableItem(id, title, url) {

    private var folder: FileType? = null
    private var description: String? = null

    fun setFolder(folder: FileType?) {
        this.folder = folder
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun setPath(uri: String?) {
    }

    fun getFolder(): FileType? = folder

    fun getDescription(): String? = description

    fun hasExtensionIn(above: Array<String>?): Boolean {
        if (above == null) {
            return false
        }

        return hasExtension(above, url)
    }

    fun getFileName(): String? {
        val path = url ?: return null
        return File(path).name
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other !is FileItem) {
                false
            } else {
                id == other.id
            }
        }
    }

    override fun hashCode(): Int = id
}
