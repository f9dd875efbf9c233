package com.synevik.library

internal class ChatItemsLoader {

    /**
     * Categories come first, then sections from tags, then articles. Each mapper call finishes
     * before the next one starts.
     */
    suspend fun loadItems(searchResponse: SearchResponse): List<ChatListItem> {
        val items = mutableListOf<ChatListItem>()
        val data = searchResponse.data

        items += ItemMapper().mapItems(data.entities.categories).map { ChatListItem.CategoryItem(it) }
        items += ChatMessageMapper().mapMessages(data.entities.sections).map { ChatListItem.SectionItem(it) }
        items += KbFetcher().fetchArticles(data.entities.articles).map { ChatListItem.ArticleItem(it) }

        return items
    }
}
