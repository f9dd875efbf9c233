/*
 * Models the kinds of content a chat message can carry (text, code, quotes, articles, images,
 * locations, videos and files) as sealed Parcelable variants. Each variant writes only its own
 * fields with no type tag, so a reader must already know the concrete class, either by calling
 * that variant's CREATOR directly or because the value went through writeParcelable, which records
 * the class name. Nested values are written by the inner type's writeToParcel and read back by
 * that type's CREATOR at the same position. Nullable parts use an Int presence flag ahead of the
 * value.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

/**
 * Sealed, so every subtype is declared here and a when over MessageContent can be exhaustive.
 */
sealed class MessageContent : Parcelable {

    /**
     * The parcel layout is one string, the same as CodeContent, so nothing in the bytes tells the
     * two apart.
     */
    class TextContent(
        val text: String = ""
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that the Parcelable
         * contract looks up.
         */
        companion object CREATOR : Parcelable.Creator<TextContent> {
            override fun createFromParcel(parcel: Parcel) = TextContent(
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<TextContent>(size)
        }

    }

    class CodeContent(
        val text: String = ""
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
        }

        companion object CREATOR : Parcelable.Creator<CodeContent> {
            override fun createFromParcel(parcel: Parcel) = CodeContent(
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<CodeContent>(size)
        }

    }

    /**
     * Items are themselves MessageContent, so a quote can contain other quotes and mixed variants.
     */
    class QuoteContent(
        val items: List<MessageContent>? = null
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null list writes just 0; a two-item list writes 1, then 2, then each item via
            // writeParcelable, which also stores each item's class name.
            if (items == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(items.size)
                items.forEach {
                    parcel.writeParcelable(it, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<QuoteContent> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = QuoteContent(
                items = if (parcel.readInt() == 0) null else {
                    // This count drives the loop and must equal the number of writeParcelable
                    // calls made by the writer.
                    val itemsSize = parcel.readInt()
                    val newItems = ArrayList<MessageContent?>(itemsSize)
                    for (i in 0 until itemsSize) {
                        // readParcelable uses the stored class name and this loader to choose the
                        // matching variant's CREATOR.
                        newItems.add(parcel.readParcelable(QuoteContent::class.java.classLoader))
                    }
                    // The list is filled with nullable elements because readParcelable returns a
                    // nullable value, then cast to the non-null element type without checking each
                    // item.
                    newItems as List<MessageContent>
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<QuoteContent>(size)
        }

    }

    class ArticleContent(
        val article: ChatMessage.Article
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the article's fields inline with no flag or class name, so the reader calls
            // ChatMessage.Article.CREATOR directly at the same position.
            article.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<ArticleContent> {
            override fun createFromParcel(parcel: Parcel) = ArticleContent(
                ChatMessage.Article.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<ArticleContent>(size)
        }

    }

    class ImageContent(
        val url: String? = null,
        val attachment: AttachmentMeta? = null
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            // The url is written before the attachment flag, and the reader follows the same order;
            // the attachment is read only after a flag of 1.
            if (attachment == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // Written inline and read back by AttachmentMeta.CREATOR, so no class name is
                // stored.
                attachment.writeToParcel(parcel, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<ImageContent> {
            /**
             * With url null and no attachment the parcel holds a null string then 0, and both come
             * back null.
             */
            override fun createFromParcel(parcel: Parcel) = ImageContent(
                url = parcel.readString(),
                attachment = if (parcel.readInt() == 0) null else {
                    AttachmentMeta.CREATOR.createFromParcel(parcel)
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageContent>(size)
        }

    }

    class LocationContent(
        val location: ChatMessage.Location
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same inline scheme as ArticleContent, delegating to the location's own layout.
            location.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<LocationContent> {
            override fun createFromParcel(parcel: Parcel) = LocationContent(
                ChatMessage.Location.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<LocationContent>(size)
        }

    }

    /**
     * url is non-null, so the reader asserts the string back with !!.
     */
    class VideoContent(
        val url: String
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<VideoContent> {
            override fun createFromParcel(parcel: Parcel) = VideoContent(
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<VideoContent>(size)
        }

    }

    class FileContent(
        val file: ChatMessage.File
    ) : MessageContent() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Inline delegate to the file's layout, read back by ChatMessage.File.CREATOR.
            file.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<FileContent> {
            override fun createFromParcel(parcel: Parcel) = FileContent(
                ChatMessage.File.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<FileContent>(size)
        }

    }

}
