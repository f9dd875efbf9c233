/*
 * Turns one section into a CategoryListItem. It copies the plain fields, wraps the ratings for
 * parcelling, and swaps the article summaries for what KbFetcher returns for them.
 */
package com.synevik.library

internal class SectionBuilder {
    suspend fun buildSection(source: NKbSection): CategoryListItem {
        val id: Int = source.id
        val title: String = source.title
        val slug: String = source.slug
        val position: Long = source.position
        val articlesCount: Int = source.articlesCount
        val authors = source.authors
        val categoryId: Int = source.category
        val categorySlug: String = source.categorySlug
        val viewers: Int = source.viewers
        val updatedAt: String = source.updatedAt
        val createdAt: String = source.createdAt
        val ratingsData: Ratings? = source.ratingsCount
        // A section without ratings gives a null ratings value, not an empty wrapper.
        val ratings: ParcelableRatings? = if (ratingsData == null) null else ParcelableRatings(ratingsData)
        val articles: List<ArticleInfo>? = source.articles
        // The article list may be null and is handed to the fetcher unchanged.
        val articlesResponse = KbFetcher().fetchArticles(articles)
        // Argument order follows the CategoryListItem constructor, where ratings comes before
        // createdAt.
        return CategoryListItem(id, title, slug, position, articlesCount, authors, categoryId, categorySlug, viewers, updatedAt, ratings, createdAt, articlesResponse)
    }
}
