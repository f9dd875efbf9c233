/*
 * A knowledge-base article's author, read from JSON through the Gson names and passed between
 * screens as a Parcelable.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The writer of a knowledge-base article.
 */
data class Author(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written as id, name, avatar; createFromParcel must read them back in exactly this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(avatar)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Author> {
            // Reads in the order writeToParcel wrote; null name or avatar come back as null.
            override fun createFromParcel(parcel: Parcel) = Author(parcel.readInt(), parcel.readString(), parcel.readString())
            override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
        }
    }
}
