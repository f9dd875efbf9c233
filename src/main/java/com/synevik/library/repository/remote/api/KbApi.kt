package com.synevik.library.repository.remote.api

import com.google.gson.annotations.SerializedName
import com.synevik.library.ArticleInfo
import com.synevik.library.KbCategory
import com.synevik.library.NRatingResponse
import com.synevik.library.SearchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * The knowledge base, served from the organisation's help-centre host.
 */
internal interface KbApi {
    @GET("new-api/kb/categories")
    suspend fun getKbCategoriesAsync(): Data<List<KbCategory>>

    @GET("new-api/kb/categories/{id}")
    suspend fun getKbCategoryAsync(
        @Path("id") id: Int
    ): Data<KbCategory>

    @GET("new-api/kb/articles/{id}")
    suspend fun getKbArticleAsync(
        @Path("id") id: Int
    ): Data<ArticleInfo>

    @GET("new-api/kb/articles/{id}/preview")
    suspend fun getKbArticlePreviewAsync(
        @Path("id") id: Int
    ): ArticleInfo

    /**
     * The map carries "searchQuery".
     */
    @GET("new-api/kb/search")
    suspend fun searchKbArticlesAsync(
        @QueryMap params: Map<String, String>
    ): SearchResponse

    /** A customer's rating of an article; the body carries "type", the mark. */
    @POST("new-api/kb/articles/{id}/rating")
    suspend fun rateKbArticleAsync(
        @Path("id") id: Int,
        @Body body: Map<String, Int>
    ): NRatingResponse

    /** The {"data": ...} envelope of the knowledge-base answers. */
    class Data<T>(
        @SerializedName("data")
        val data: T
    )
}
