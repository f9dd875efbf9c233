/*
 * Holds one category list entry and flattens it into a Parcel, then rebuilds it, with
 * writeToParcel and CREATOR handling the same fields in the same order. Each list is written as
 * its size followed by its elements. Articles are handed to ArticleInfo's own writer and CREATOR
 * rather than to readParcelable, so no class header is stored for them.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

internal class CategoryListItem(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    private var position: Long = 0L,
    private var articlesCount: Int = 0,
    private var authors: List<Int> = emptyList(),
    val categoryId: Int = 0,
    private var categorySlug: String = "",
    private var viewers: Int = 0,
    private var updatedAt: String = "",
    private var ratings: ParcelableRatings? = null,
    private var createdAt: String = "",
    val articles: List<ArticleInfo> = emptyList(),
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Any change to the order or type of these writes must be made in createFromParcel too, or
     * every later field is read from the wrong offset.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(slug)
        out.writeLong(position)
        out.writeInt(articlesCount)
        // The size goes first so the reader knows how many plain Int author ids follow.
        out.writeInt(authors.size)
        authors.forEach(out::writeInt)
        out.writeInt(categoryId)
        out.writeString(categorySlug)
        out.writeInt(viewers)
        out.writeString(updatedAt)
        // Ratings can be null here, and readParcelable on the reading side is given this class's
        // loader to restore it.
        out.writeParcelable(ratings, flags)
        out.writeString(createdAt)
        out.writeInt(articles.size)
        // Each article writes its fields inline, with no marker or class name between them.
        articles.forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryListItem> {
            override fun createFromParcel(parcel: Parcel): CategoryListItem {

                val id = parcel.readInt()
                // The constructor defaults keep these String fields non-null when written, so a
                // null here means the parcel does not match this layout.
                val title = parcel.readString()!!
                val slug = parcel.readString()!!
                val position = parcel.readLong()
                val articlesCount = parcel.readInt()

                val authorIdsCount = parcel.readInt()
                // The list is sized up front from the count read just before it.
                val authorIds = ArrayList<Int>(authorIdsCount)

                repeat(authorIdsCount) {
                    authorIds.add(parcel.readInt())
                }

                val categoryId = parcel.readInt()
                val categorySlug = parcel.readString()!!
                val viewers = parcel.readInt()
                val updatedAt = parcel.readString()!!
                // The class loader is passed so that the ParcelableRatings class can be found when the
                // parcel is read back in another context.
                val ratings = parcel.readParcelable<ParcelableRatings>(CategoryListItem::class.java.classLoader)
                val createdAt = parcel.readString()!!

                val articlesSize = parcel.readInt()
                val articles = mutableListOf<ArticleInfo>()

                repeat(articlesSize) {
                    // Each article is read in place, in the order they were written, by calling
                    // ArticleInfo's CREATOR directly.
                    articles.add(ArticleInfo.CREATOR.createFromParcel(parcel))
                }

                return CategoryListItem(
                    id, title, slug, position, articlesCount, authorIds,
                    categoryId, categorySlug, viewers, updatedAt, ratings,
                    createdAt, articles
                )
            }

            override fun newArray(size: Int): Array<CategoryListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
