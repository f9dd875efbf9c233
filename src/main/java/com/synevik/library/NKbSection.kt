/*
 * A Gson model of a knowledge-base section. Each property maps to the JSON key of the same name.
 * It carries counts, slugs, author ids, timestamps kept as strings, an optional ratings object and
 * the section's nested article list.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and keys missing
 * from the JSON keep these defaults. ratingsCount is the only one that defaults to null.
 */
data class NKbSection(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("slug")
    val slug: String = "",
    @SerializedName("position")
    val position: Long = 0,
    @SerializedName("articlesCount")
    val articlesCount: Int = 0,
    @SerializedName("authors")
    val authors: List<Int> = listOf(),
    @SerializedName("category")
    val category: Int = 0,
    @SerializedName("categorySlug")
    val categorySlug: String = "",
    @SerializedName("viewers")
    val viewers: Int = 0,
    @SerializedName("updatedAt")
    val updatedAt: String = "",
    @SerializedName("ratingsCount")
    val ratingsCount: Ratings? = null,
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("articles")
    val articles: List<ArticleInfo> = listOf()
)
