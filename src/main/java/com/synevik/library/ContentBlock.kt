package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A node of a message's rich content: a block holding children, a text leaf, or a link to a
 * knowledge-base article.
 */
data class ContentBlock(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("children")
    val children: List<ContentBlock>? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("kind")
    val kind: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("inline")
    val inline: Boolean? = null,
    @SerializedName("formatting")
    val formatting: String? = null
) {
    /**
     * Java-style accessors; each returns its field unchanged, null included.
     */
    fun type() = type
    fun children() = children
    fun text() = text
    fun code() = code
    fun isInline() = inline
    fun url() = url
    fun formatting() = formatting
    /**
     * Same field as url; an image node keeps its address under "url".
     */
    fun imageUrl() = url
    /**
     * The article link's id comes from the "id" key.
     */
    fun articleId() = id
}

/** The name outgoing messages build their content under. */
typealias ContentNode = ContentBlock
