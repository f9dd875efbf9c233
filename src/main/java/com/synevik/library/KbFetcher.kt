package com.synevik.library

/**
 * Reads knowledge-base articles: those of a category from the server, and those a search or a
 * section already carries.
 */
internal class KbFetcher {

    /**
     * The ApiClient is looked up from Koin on every call.
     */
    suspend fun fetch(categoryId: Int): List<ArticleInfo> =
        getKoin().get<ApiClient>().getKbCategory(categoryId).articles

    /**
     * null gives an empty list.
     */
    fun fetchArticles(articles: List<ArticleInfo>?): List<ArticleInfo> = articles.orEmpty()

}
