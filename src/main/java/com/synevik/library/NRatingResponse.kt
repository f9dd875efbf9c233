/*
 * Maps a Gson rating response: a default RatingData plus an optional message.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NRatingResponse(
    @SerializedName("data")
    val data: RatingData = RatingData(),
    @SerializedName("message")
    val message: RatingMessage? = null
)
