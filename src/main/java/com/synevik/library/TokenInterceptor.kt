package com.synevik.library

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored access token with each request, when there is one; unlike AuthInterceptor it
 * never asks for a new token.
 */
internal class TokenInterceptor(private val secureRepository: SecureStore) : BaseInterceptor() {
    override fun interceptChain(chain: Interceptor.Chain): Response {
        // Without a stored token, the request goes out unchanged.
        val token = secureRepository.getAccessToken() ?: return chain.proceed(chain.request())
        // The header holds the token's string form with nothing put in front of it.
        return chain.proceed(chain.request().newBuilder().header("Authorization", token.toString()).build())
    }
}
