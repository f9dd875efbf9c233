package com.synevik.library

/**
 * A knowledge-base category as the help centre shows it: its texts, its sections and the
 * articles it holds directly.
 */
internal class KbCollection(
    val collectionId: Int = 0,
    val title: String = "",
    val slug: String = "",
    val position: Long = 0L,
    val description: String? = null,
    val logo: String? = null,
    val metaDescription: String = "",
    val metaKeywords: String? = null,
    val ogDescription: String? = null,
    val ogImage: String? = null,
    val ogTitle: String? = null,
    val pageTitle: String = "",
    val createdAt: String = "",
    val articles: List<ArticleInfo> = emptyList(),
    val sections: List<CategoryListItem> = emptyList()
)
