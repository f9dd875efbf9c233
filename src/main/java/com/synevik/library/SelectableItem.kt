package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

/**
 * An item of the file and media pickers: its id, title and location. Parcels id, title and url,
 * in that order.
 */
open class SelectableItem(var id: Int = 0, var title: String? = null, var url: String? = null) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes: one int, then two strings. A change to one
     * needs the same change to the other.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(url)
    }

    override fun describeContents() = 0

    /** True when [path] ends in one of [extensions], ignoring case. */
    protected fun hasExtension(extensions: Array<String>, path: String?): Boolean {
        // "a/B.JPG" gives "jpg", and "a.tar.gz" gives "gz". A null path returns false.
        val extension = path?.substringAfterLast('.', "")?.lowercase() ?: return false
        return extensions.any { it.lowercase() == extension }
    }
}

/** One photo or video of the device, as the media store lists it; type 3 is a video. */
class MediaFile(id: Int, title: String?, val path: String?, val type: Int, val uri: String) : SelectableItem(id, title, uri)

/** Orders files by title, ignoring case. */
class NameComparator : Comparator<FileItem> {
    /**
     * A null title sorts as an empty string, so it comes before every titled file.
     */
    override fun compare(first: FileItem, second: FileItem) =
        (first.title ?: "").compareTo(second.title ?: "", ignoreCase = true)
}
