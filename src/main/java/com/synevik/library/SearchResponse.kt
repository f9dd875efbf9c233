/*
 * Gson model that wraps the "data" field of a search response in a KbSearchResult, defaulting to
 * an empty one; equality and hashCode depend only on data.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class SearchResponse(
    @SerializedName("data") val data: KbSearchResult = KbSearchResult()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResponse) return false
        val response = other
        if (data != response.data) return false
        return true
    }

    override fun hashCode(): Int = data.hashCode()

    override fun toString(): String = "NKbSearchResponse(data=$data)"
}
