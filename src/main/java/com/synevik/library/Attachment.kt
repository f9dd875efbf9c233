/*
 * Describes one attachment as an immutable value that is built through Builder and passed between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and
 * CREATOR reads them back in that same order. The thumbnail is preceded by a 0/1 presence flag and
 * is written inline through its own writeToParcel. Builder keeps mutable fields and exposes them
 * through read-only getters, and build hands the builder to a private constructor that reads those
 * getters.
 */
package com.synevik.library

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Описание вложения
 */
class Attachment private constructor(
    /**
     * Наименование вложения
     */
    val name: String?,
    /**
     * Размер вложения
     */
    val size: Long,
    /**
     * Указатель, является ли вложение публичным (доступным для всех).
     */
    val isPublic: Boolean,
    private val description: String?,
    /**
     * Путь к вложению на локальном или удаленном сервере
     */
    val url: String?,
    /**
     * Uri до локального файла
     */
    val uri: Uri?,
    /**
     * Описание миниатюры
     * @see [AttachmentMeta]
     */
    val thumbnail: AttachmentMeta?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Attachment> {
            override fun createFromParcel(parcel: Parcel): Attachment {
                // The arguments must be read in the exact order writeToParcel writes them: name,
                // size, public flag, description, url, uri, then the thumbnail flag and body.
                // Changing the order on one side only would misalign every later read.
                return Attachment(
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(Attachment::class.java.classLoader),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // The thumbnail was written with its own writeToParcel and no class
                        // header, so it is read back directly through AttachmentMeta.CREATOR
                        // rather than through readParcelable.
                        AttachmentMeta.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<Attachment?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeLong(size)
        // The boolean is stored as an int, and the reader treats any nonzero value as true.
        out.writeInt(if (isPublic) 1 else 0)
        out.writeString(description)
        out.writeString(url)
        // writeParcelable records the class as well as the value, which is why the reader uses
        // readParcelable with a class loader.
        out.writeParcelable(uri, flags)
        // The flag lets the reader tell a missing thumbnail apart from one whose fields follow
        // inline.
        if (thumbnail == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            thumbnail.writeToParcel(out, flags)
        }
    }

    /**
     * Defaults are an empty name, size 0, not public, and null for the rest. Each setter returns
     * the same builder, so calls can be chained.
     */
    class Builder {
        private var _name: String? = ""
        private var _description: String? = null
        private var _size: Long = 0
        private var _isPublic: Boolean = false
        private var _url: String? = null
        private var _uri: Uri? = null
        private var _thumbnail: AttachmentMeta? = null

        val name: String?
            get() = _name

        val description: String?
            get() = _description

        val size: Long
            get() = _size

        val isPublic: Boolean
            get() = _isPublic

        val url: String?
            get() = _url

        val uri: Uri?
            get() = _uri

        val thumbnail: AttachmentMeta?
            get() = _thumbnail

        fun setName(name: String?) = apply {
            this._name = name
        }

        /**
         * The url is stored only when it matches one of the two patterns. A null or non-matching
         * value leaves the previous url in place, so an invalid url never clears an earlier valid
         * one. For example, "/a/b.png" matches the first pattern.
         */
        fun setUrl(url: String?) = apply {
            Logger.log("URLURL", "Supposed url: $url")
            if (url != null) {
                if (url.matches("^\\/(\\w*\\/)*(.*)\\..*".toRegex()) || url.matches("(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?".toRegex())) {
                    this._url = url
                }
            }
        }

        fun setPublic(isPublic: Boolean) = apply {
            this._isPublic = isPublic
        }

        fun setUri(uri: Uri?) = apply {
            this._uri = uri
        }

        fun setThumbnail(thumbnail: AttachmentMeta?) = apply {
            this._thumbnail = thumbnail
        }

        fun setSize(size: Long) = apply {
            this._size = size
        }

        /**
         * The private constructor reads the builder's current getter values, so the builder can
         * still be changed after build without affecting this Attachment.
         */
        fun build() = Attachment(this)
    }

    private constructor(builder: Builder) : this(
        builder.name,
        builder.size,
        builder.isPublic,
        builder.description,
        builder.url,
        builder.uri,
        builder.thumbnail
    )
}
