/*
 * Carries three nullable strings across a Parcel. writeToParcel writes them in a fixed order,
 * first, second, then third. CREATOR reads them back in that same order.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

class ParcelableTriple(private var first: String? = null, private var second: String? = null, private var third: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(first)
        dest.writeString(second)
        dest.writeString(third)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableTriple> {
            override fun createFromParcel(parcel: Parcel) =
                    ParcelableTriple(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<ParcelableTriple?>(size)
        }
    }
}
