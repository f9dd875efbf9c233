/*
 * Holds one knowledge base category as Gson deserializes it, with its SEO and Open Graph metadata
 * plus its nested sections and articles. Each constructor parameter maps to the JSON key in its
 * SerializedName, and every parameter has a default, so Kotlin also generates a no-argument
 * constructor.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class KbCategory (
    @SerializedName("id")
    val categoryId: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("slug")
    val slug: String = "",
    @SerializedName("position")
    val position: Long = 0L,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("metaDescription")
    val metaDescription: String = "",
    @SerializedName("metaKeywords")
    val metaKeywords: String? = null,
    @SerializedName("ogDescription")
    val ogDescription: String? = null,
    @SerializedName("ogImage")
    val ogImage: String? = null,
    @SerializedName("ogTitle")
    val ogTitle: String? = null,
    @SerializedName("pageTitle")
    val pageTitle: String = "",
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("sections")
    val sections: List<NKbSection> = emptyList(),
    @SerializedName("articles")
    val articles: List<ArticleInfo> = emptyList()
) {
    /**
     * Replaces the data class's generated toString. The text is labelled NKbCategory, shows
     * categoryId under its JSON name id, and prints the nested lists through their own toString.
     */
    override fun toString(): String {
        return "NKbCategory(id=$categoryId, title=$title, slug=$slug, position=$position, description=$description, logo=$logo, metaDescription=$metaDescription, metaKeywords=$metaKeywords, ogDescription=$ogDescription, ogImage=$ogImage, ogTitle=$ogTitle, pageTitle=$pageTitle, createdAt=$createdAt, sections=$sections, articles=$articles)"
    }
}
