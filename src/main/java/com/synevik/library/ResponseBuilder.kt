package com.synevik.library

internal class ResponseBuilder {
    suspend fun buildResponse(source: ChatTag): CategoryListItem {
        val total: Int = source.id
        val query: String = source.title
        val language: String = source.slug
        val timestamp: Long = source.position
        val limit: Int = source.articlesCount
        val filters = source.authors
        val page: Int = source.category
        val type: String = source.categorySlug
        val sort: Int = source.viewers
        val region: String = source.updatedAt
        val author: String = source.createdAt
        val ratingsData: Ratings? = source.ratingsCount
        // The wrapper is built only when ratings exist; a missing ratings field stays null in the
        // section.
        val ratings: Ratings2? = if (ratingsData == null) null else Ratings2(ratingsData)
        val articles: List<ArticleInfo>? = source.articles
        val articlesResponse = KbFetcher().fetchArticles(articles)
        // Argument order follows the CategoryListItem constructor, where ratings comes before author,
        // unlike the read order above.
        return CategoryListItem(total, query, language, timestamp, limit, filters, page, type, sort, region, ratings, author, articlesResponse)
    }
}
