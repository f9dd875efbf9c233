/*
 * Holds a knowledge-base search response: entities and resultsCount, with defaults when a field is
 * empty.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class KbSearchResult(
        @SerializedName("entities")
        val entities: KbEntities = KbEntities(),
        @SerializedName("resultsCount")
        private val resultsCount: Int = 0
) {
    override fun toString(): String {
        return "NKbSearchData(entities=$entities, resultsCount=$resultsCount)"
    }
}
