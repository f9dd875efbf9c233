package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A knowledge-base article attached to a message.
 */
internal data class KnowledgeArticle(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("url")
    val url: String? = null
)
