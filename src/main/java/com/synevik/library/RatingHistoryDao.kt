package com.synevik.library

/**
 * Article ratings, looked up by article and customer.
 */
interface RatingHistoryDao {

    /**
     * Null when this customer has no stored rating for the article.
     */
    suspend fun findByArticleAndCustomer(article: Int, customer: Int): RatingHistory?

    suspend fun findIdByArticleAndCustomer(article: Int, customer: Int): Int?

    suspend fun insert(ratingHistory: RatingHistory)

}
