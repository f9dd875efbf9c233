package com.synevik.library

/**
 * One row of a knowledge-base category's page: the category (0), a section (1), an article (2),
 * or the "more articles" row of a section (3).
 */
internal data class CollectionItem(
    val layoutType: Int,
    val title: String? = null,
    val description: String? = null,
    val sectionId: Int = -1,
    val articleId: Int = -1,
    val isFirstInCategory: Boolean = false,
    val isLastInCategory: Boolean = false,
    val parentSectionId: Int = -1,
    val gone: Boolean = false,
    val hiddenArticlesCount: Int = 0
)
