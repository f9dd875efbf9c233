package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

internal class Ratings2() : Parcelable {
    private var ratingScore = 0
    private var ratingCount = 0
    private var ratingAverage = 0

    override fun describeContents(): Int {
        return 0
    }

    // Implementation of the interface Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ratingScore)
        dest.writeInt(ratingCount)
        dest.writeInt(ratingAverage)
    }

    // Init from parcel
    constructor(parcel: Parcel) : this() {
        ratingScore = parcel.readInt()
        ratingCount = parcel.readInt()
        ratingAverage = parcel.readInt()
    }

    // Init from ratings
    constructor(ratings: Ratings) : this() {
        ratingScore = ratings.poor
        ratingCount = ratings.average
        ratingAverage = ratings.great
    }

    companion object CREATOR : Parcelable.Creator<Ratings2> {
        override fun createFromParcel(parcel: Parcel): Ratings2 {
            return Ratings2(parcel)
        }

        override fun newArray(size: Int): Array<Ratings2?> {
            return arrayOfNulls(size)
        }
    }
}
