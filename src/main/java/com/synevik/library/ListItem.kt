package com.synevik.library

/**
 * Rows for an article list: a placeholder, an article, or a divider.
 */
internal sealed class ListItem {
	object Placeholder: ListItem()
	class ArticleItem(val article: ArticleInfo): ListItem()
	object Divider: ListItem()
}
