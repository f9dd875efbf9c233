/*
 * Gson rating model; keys missing from the JSON keep zero or empty defaults.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class RatingData(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("article") val article: Int = 0,
        @SerializedName("type") val type: Int = 0,
        @SerializedName("createdAt") private val createdAt: String = ""
)
