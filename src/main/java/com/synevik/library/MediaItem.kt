/*
 * Groups MediaFile entries under one bucket and can be passed through a Parcel as a SelectableItem
 * subtype. Parcel data is laid out as the superclass fields, then lastModified, then bucketId, and
 * the Parcel constructor reads them back in that order. Equality is based on bucketId and title.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

internal class MediaItem : SelectableItem {

    val items = mutableListOf<MediaFile>()

    /**
     * The getter reports null in place of the "ALL_PHOTOS_BUCKET_ID" value, so equals, hashCode
     * and writeToParcel all see null for it.
     */
    var bucketId: String? = null
        get() = field.takeUnless { it == "ALL_PHOTOS_BUCKET_ID" }

    var customName: String? = null

    var lastModified: Long = 0

    constructor()

    constructor(parcel: Parcel) : super(parcel) {
        lastModified = parcel.readLong()
        bucketId = parcel.readString()
    }

    fun getDisplayName(): String {
        // The first file's title wins, then customName, and an empty string if neither is set.
        return if (items.isNotEmpty()) items[0].title.orEmpty() else customName.orEmpty()
    }

    fun addItems(items: List<MediaFile>?) {
        this.items.addAll(items!!)
    }

    fun addItem(id: Int, bucketId: String?, bucketName: String?, date: Int, uriPath: String) {
        items.add(MediaFile(id, bucketId, bucketName, date, uriPath))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaItem) return false
        // Both ids must be non-blank, so two different instances with null or blank bucketIds are
        // never equal, even if their titles match.
        return (!other.bucketId.isNullOrBlank() && !bucketId.isNullOrBlank()) and
                (other.bucketId == bucketId) and
                (other.title == title)
    }

    override fun hashCode(): Int {
        return if (TextUtils.isEmpty(bucketId)) {
            // With no bucketId, only the title counts, so equal items, which share both bucketId
            // and title, always get the same hash.
            if (!TextUtils.isEmpty(title)) title.hashCode() else 0
        } else {
            val result = bucketId.hashCode()
            if (!TextUtils.isEmpty(title)) 31 * result + title.hashCode() else result
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Superclass fields go first to match the super(parcel) call in the Parcel constructor.
        super.writeToParcel(parcel, flags)
        parcel.writeLong(lastModified)
        parcel.writeString(bucketId)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR = Creator()

    }

    class Creator : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel) = MediaItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
    }

}
