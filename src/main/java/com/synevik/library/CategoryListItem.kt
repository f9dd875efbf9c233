package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable form of a knowledge-base list entry. writeToParcel and CREATOR must read and write
 * the same fields in the same order, or every later field is misread.
 */
internal class CategoryListItem(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    private var timestamp: Long = 0L,
    private var position: Int = 0,
    private var authors: List<Int> = emptyList(),
    val categoryId: Int = 0,
    private var categorySlug: String = "",
    private var sortOrder: Int = 0,
    private var updatedAt: String = "",
    private var author: Ratings2? = null,
    private var createdAt: String = "",
    val articles: List<ArticleInfo> = emptyList(),
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(slug)
        out.writeLong(timestamp)
        out.writeInt(position)
        // Lists are written as a count followed by the elements. The reader relies on that count
        // to know how many values to take back.
        out.writeInt(authors.size)
        authors.forEach(out::writeInt)
        out.writeInt(categoryId)
        out.writeString(categorySlug)
        out.writeInt(sortOrder)
        out.writeString(updatedAt)
        out.writeParcelable(author, flags)
        out.writeString(createdAt)
        out.writeInt(articles.size)
        // Articles are written inline with no type or null marker. Reading them back only works
        // through ArticleInfo.CREATOR in the same order.
        articles.forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryListItem> {
            override fun createFromParcel(parcel: Parcel): CategoryListItem {

                val id = parcel.readInt()
                // A null here throws. The writer always passes non-null strings, so a round trip
                // never hits it.
                val title = parcel.readString()!!
                val slug = parcel.readString()!!
                val timestamp = parcel.readLong()
                val position = parcel.readInt()

                val authorIdsCount = parcel.readInt()
                val authorIds = ArrayList<Int>(authorIdsCount)

                repeat(authorIdsCount) {
                    authorIds.add(parcel.readInt())
                }

                val categoryId = parcel.readInt()
                val categorySlug = parcel.readString()!!
                val sortOrder = parcel.readInt()
                val updatedAt = parcel.readString()!!
                // The class loader is passed so that the Ratings2 class can be found when the
                // parcel is read back in another context.
                val author = parcel.readParcelable<Ratings2>(CategoryListItem::class.java.classLoader)
                val createdAt = parcel.readString()!!

                val sArticlesCount = parcel.readInt()
                val articles = mutableListOf<ArticleInfo>()

                repeat(sArticlesCount) {
                    articles.add(ArticleInfo.CREATOR.createFromParcel(parcel))
                }

                return CategoryListItem(
                    id, title, slug, timestamp, position, authorIds,
                    categoryId, categorySlug, sortOrder, updatedAt, author,
                    createdAt, articles
                )
            }

            override fun newArray(size: Int): Array<CategoryListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
