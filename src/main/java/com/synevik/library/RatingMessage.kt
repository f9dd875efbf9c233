/*
 * Immutable model of a rating message with one info text.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class RatingMessage(
        @SerializedName("info")
        val info: String = ""
) {
    override fun toString(): String = "NRatingMessage(info=$info)"
}
