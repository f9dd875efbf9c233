/*
 * Describes one attachment by its content Uri: display name, byte size, MIME type, media type and
 * extension. The Context constructors fill these fields from the ContentResolver, while the
 * primary constructor takes them as given. The object can cross process or component boundaries as
 * a Parcelable. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.synevik.library

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.OpenableColumns

class AttachmentMeta(val uri: Uri,
                     var name: String? = null,
                     var size: Long = 0,
                     var mimeType: String = "file/*",
                     var extension: String? = null,
                     var mediaType: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order is uri, name, size, mimeType, extension, mediaType, and createFromParcel
        // reads in exactly this order; reordering either side shifts every later field.
        out.writeParcelable(uri, flags)
        out.writeString(name)
        out.writeLong(size)
        out.writeString(mimeType)
        out.writeString(extension)
        out.writeString(mediaType)
    }

    companion object CREATOR :
        Parcelable.Creator<AttachmentMeta> {
        override fun createFromParcel(parcel: Parcel) =
            AttachmentMeta(parcel.readParcelable<Uri?>(AttachmentMeta::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<AttachmentMeta>(size)
    }

    constructor(context: Context, uriPath: String) : this(context, Uri.parse(uriPath))

    /**
     * If the query returns no cursor, no row or no such column, name stays null and size stays 0.
     */
    constructor(context: Context, uri: Uri) : this(uri) {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameColumn: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeColumn: Int = cursor.getColumnIndex(OpenableColumns.SIZE)

            if (cursor.moveToFirst()) {
                if (nameColumn >= 0) name = cursor.getString(nameColumn)
                if (sizeColumn >= 0) size = cursor.getLong(sizeColumn)
            }
        }

        mimeType = context.contentResolver.getType(uri) ?: mimeType
        // The media type is the text before the first slash, e.g. "image/png" gives "image" and
        // the default gives "file".
        mediaType = mimeType.substringBefore("/")
        // "report.pdf" gives "pdf", and "README" gives "README" because substringAfterLast returns
        // the whole string when there is no dot. A null name makes the argument null, so mediaType
        // is used whenever nullIfBlank yields null.
        extension = nullIfBlank(name?.substringAfterLast(".")) ?: mediaType
    }
}
