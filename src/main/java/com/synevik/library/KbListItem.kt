/*
 * Rows of a knowledge-base list: category, article, section, or an empty marker.
 */
package com.synevik.library

internal sealed class KbListItem {
    class CategoryItem(val category: KbCollection) : KbListItem()
    class ArticleItem(val article: ArticleInfo) : KbListItem()
    class SectionItem(val section: CategoryListItem) : KbListItem()

    object EMPTY : KbListItem()
}
