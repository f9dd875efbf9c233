/*
 * Holds counts of poor, average and great ratings, with value equality over all three counts.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class Ratings(
    @SerializedName("poor")
    val poor: Int = 0,
    @SerializedName("average")
    val average: Int = 0,
    @SerializedName("great")
    val great: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Ratings) return false

        if (poor != other.poor) return false
        if (average != other.average) return false
        if (great != other.great) return false

        return true
    }

    override fun hashCode(): Int {
        var result = poor
        // Folds the counts with multiplier 31. For example, poor=1, average=2, great=3 gives
        // (1*31+2)*31+3 = 1026.
        result = result * 31 + average
        result = result * 31 + great
        return result
    }

    override fun toString(): String {
        return "NKbRatingsCount(poor=$poor, average=$average, great=$great)"
    }


}
