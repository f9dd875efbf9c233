package com.synevik.library

class ResponseBuilder {
    suspend fun buildResponse(source: ChatTag): Section {
        val total: Int = source.total
        val query: String? = source.query
        val language: String? = source.language
        val timestamp: Long = source.timestamp
        val limit: Int = source.limit
        val filters = source.filters
        val page: Int = source.page
        val type: String? = source.type
        val sort: Int = source.sort
        val region: String? = source.region
        val author: String? = source.author
        val ratingsData: Ratings? = source.ratings
        // The wrapper is built only when ratings exist; a missing ratings field stays null in the
        // section.
        val ratings: RatingsWrapper? = if (ratingsData == null) null else RatingsWrapper(ratingsData)
        val articles: List<KbArticle>? = source.articles
        val articlesResponse = KbFetcher().mapArticles(articles)
        // Argument order follows the Section constructor, where ratings comes before author,
        // unlike the read order above.
        return Section(total, query, language, timestamp, limit, filters, page, type, sort, region, ratings, author, articlesResponse)
    }
}
