/*
 * Builds one flat result list from a search response: all categories come first, then all
 * sections, then all articles, each wrapped in its matching item kind.
 */
package com.synevik.library

internal class SearchItemsLoader {

    suspend fun loadItems(searchResponse: SearchResponse): List<KbListItem> {
        val items = mutableListOf<KbListItem>()
        val data = searchResponse.data

        items += CategoryMapper().mapCategories(data.entities.categories).map { KbListItem.CategoryItem(it) }
        items += SectionMapper().mapSections(data.entities.sections).map { KbListItem.SectionItem(it) }
        items += KbFetcher().fetchArticles(data.entities.articles).map { KbListItem.ArticleItem(it) }

        return items
    }
}
