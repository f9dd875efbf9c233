package com.synevik.library.repository.remote.api

import com.synevik.library.AuthResponse
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Customer session tokens. Both calls are blocking Calls, since AuthInterceptor runs them on the
 * thread of the request it is authorising; the headers carry the product secret or the access
 * token.
 */
internal interface AuthApi {
    /**
     * customerId and externalId may be null, and Retrofit leaves a null query out. The userId
     * argument is sent as deviceId.
     */
    @POST("new-api/customer/auth")
    fun authAsync(
        @Query("domain") domain: String,
        @Query("customerId") customerId: Int?,
        @Query("externalId") externalId: String?,
        @Query("deviceId") userId: Int,
        @HeaderMap headers: Map<String, String>
    ): Call<AuthResponse>

    /**
     * Sends the refresh token as a query parameter. The headers carry the authorisation.
     */
    @PUT("new-api/customer/auth")
    fun refreshAuthAsync(
        @Query("refreshToken") refreshToken: String,
        @HeaderMap headers: Map<String, String>
    ): Call<AuthResponse>
}
