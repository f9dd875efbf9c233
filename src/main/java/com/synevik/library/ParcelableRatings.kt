/*
 * Carries the poor, average and great counts of Ratings through a Parcel. Writing and reading use
 * the same order, so the counts come back into the same fields.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument constructor leaves all three counts at 0.
 */
internal class ParcelableRatings() : Parcelable {
    private var poor = 0
    private var average = 0
    private var great = 0

    override fun describeContents(): Int {
        return 0
    }

    // Implementation of the interface Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the reads in the Parcel constructor; swapping either side would
        // move counts between fields.
        dest.writeInt(poor)
        dest.writeInt(average)
        dest.writeInt(great)
    }

    // Init from parcel
    constructor(parcel: Parcel) : this() {
        poor = parcel.readInt()
        average = parcel.readInt()
        great = parcel.readInt()
    }

    // Init from ratings
    constructor(ratings: Ratings) : this() {
        poor = ratings.poor
        average = ratings.average
        great = ratings.great
    }

    companion object CREATOR : Parcelable.Creator<ParcelableRatings> {
        override fun createFromParcel(parcel: Parcel): ParcelableRatings {
            return ParcelableRatings(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableRatings?> {
            return arrayOfNulls(size)
        }
    }
}
