package com.synevik.library

/**
 * Rows of the chat list; EMPTY is one shared instance with no payload.
 */
internal sealed class ChatListItem {
    class CategoryItem(val category: Collection2) : ChatListItem()
    class ArticleItem(val article: ArticleInfo) : ChatListItem()
    class SectionItem(val section: CategoryListItem) : ChatListItem()

    object EMPTY : ChatListItem()
}
