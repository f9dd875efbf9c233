/*
 * Gson maps the search results' "categories", "sections" and "articles" keys to lists of each
 * kind.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class KbEntities(
    @SerializedName("categories") val categories: List<KbCategory> = emptyList(),
    @SerializedName("sections") val sections: List<NKbSection> = emptyList(),
    @SerializedName("articles") val articles: List<ArticleInfo> = emptyList(),
)
