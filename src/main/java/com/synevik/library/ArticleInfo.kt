/*
 * Holds one article's text, counters, media links and publication state, and flattens it into an
 * Android Parcel so it can be passed in a Bundle or Intent. writeToParcel and CREATOR must stay in
 * lockstep: each field is written and read in the same order, so adding or moving a field needs
 * matching edits in both.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is mutable and has a default, so an instance can be created empty and filled in
 * field by field.
 */
class ArticleInfo(
    var id: Int = 0,
    var title: String = "",
    var slug: String = "",
    var timestamp: Long = 0,
    var views: Int = 0,
    var likes: Int = 0,
    var comments: Int = 0,
    var preview: String = "",
    var order: Int = 0,
    var content: String = "",
    var createdAt: String = "",
    var description: String = "",
    var externalId: String? = null,
    var sourceUrl: String? = null,
    var thumbnailUrl: String? = null,
    var imageUrl: String? = null,
    var videoUrl: String? = null,
    var fileUrl: String? = null,
    var previewKey: String = "",
    var isPublished: Boolean = false,
    var status: String = "",
    var updatedAt: String = "",
    var author: Author? = null,
    var rating: Int? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes in declaration order; non-null string fields go through writeString and are asserted
     * back with !! on read, so a null there would throw while reading.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(slug)
        dest.writeLong(timestamp)
        dest.writeInt(views)
        dest.writeInt(likes)
        dest.writeInt(comments)
        dest.writeString(preview)
        dest.writeInt(order)
        dest.writeString(content)
        dest.writeString(createdAt)
        dest.writeString(description)
        dest.writeString(externalId)
        dest.writeString(sourceUrl)
        dest.writeString(thumbnailUrl)
        dest.writeString(imageUrl)
        dest.writeString(videoUrl)
        dest.writeString(fileUrl)
        dest.writeString(previewKey)
        // The flag travels as an Int, 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(if (isPublished) 1 else 0)
        dest.writeString(status)
        dest.writeString(updatedAt)
        // Author is written as a nested Parcelable, so the reader must pass a class loader that
        // can find the Author class.
        dest.writeParcelable(author, flags)
        // Presence flag followed by the value
        val currentRating = rating
        // For rating 5 the parcel gets 1 then 5; for null it gets a lone 0, and the reader reads a
        // second Int only after a non-zero flag.
        if (currentRating == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentRating)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ArticleInfo> {
            // Named arguments are evaluated in the order written, which mirrors writeToParcel;
            // reordering them would shift every later read onto the wrong value.
            override fun createFromParcel(parcel: Parcel): ArticleInfo = ArticleInfo(
                id = parcel.readInt(),
                title = parcel.readString()!!,
                slug = parcel.readString()!!,
                timestamp = parcel.readLong(),
                views = parcel.readInt(),
                likes = parcel.readInt(),
                comments = parcel.readInt(),
                preview = parcel.readString()!!,
                order = parcel.readInt(),
                content = parcel.readString()!!,
                createdAt = parcel.readString()!!,
                description = parcel.readString()!!,
                externalId = parcel.readString(),
                sourceUrl = parcel.readString(),
                thumbnailUrl = parcel.readString(),
                imageUrl = parcel.readString(),
                videoUrl = parcel.readString(),
                fileUrl = parcel.readString(),
                previewKey = parcel.readString()!!,
                isPublished = parcel.readInt() != 0,
                status = parcel.readString()!!,
                updatedAt = parcel.readString()!!,
                author = parcel.readParcelable(ArticleInfo::class.java.classLoader),
                rating = if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int): Array<ArticleInfo?> = arrayOfNulls(size)
        }
    }
}
