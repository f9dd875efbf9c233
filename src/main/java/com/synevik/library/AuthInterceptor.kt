/*
 * Attaches an Authorization header to each outgoing request and gets the token from secure storage
 * or from the auth API. interceptChain reuses a stored access token while it is unexpired. An
 * expired token is renewed through refreshAuth when a refresh token is stored, or through a full
 * fetchAuth login when none is. storeAuth then persists whatever comes back. refreshAuth falls
 * back to fetchAuth on any failure, and both first wait on the shared refreshing flag.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.AuthApi
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.atomic.AtomicBoolean

internal class AuthInterceptor(
    private val api: AuthApi,
    private val domainRepository: ConnectionSettings,
    val customerRepository: ClientStore,
    val secureRepository: SecureStore
) : BaseInterceptor() {

    /**
     * Shared by all threads using this interceptor: fetchAuth and refreshAuth poll it once a
     * second before calling the API and clear it once a call succeeds.
     */
    private val refreshing = AtomicBoolean(false)

    override fun interceptChain(chain: Interceptor.Chain): Response {
        val authToken: AuthToken?

        val session = secureRepository.getAccessToken()
        if (session != null) {
            if (session.isExpired()) {
                val refresh = secureRepository.getRefreshToken()
                authToken = if (refresh != null) {
                    // The refresh call uses the expired access token as its own Authorization
                    // value.
                    storeAuth(refreshAuth(refresh, session))
                } else {
                    storeAuth(fetchAuth())
                }
            } else {
                authToken = session
            }
        } else {
            authToken = storeAuth(fetchAuth())
        }

        val requestInfo = chain.request()
        // The header is added even when no token could be obtained, with an empty string as its
        // value.
        val newRequest = requestInfo
            .newBuilder()
            .addHeader("Authorization", authToken?.toString() ?: "")
            .method(
                requestInfo.method,
                requestInfo.body
            )

        return chain.proceed(newRequest.build())
    }

    private fun fetchAuth(retry: Boolean = true): AuthResponse? {
        var authResponse: AuthResponse? = null

        while (refreshing.get()) {
            Thread.sleep(1000)
        }

        val domain = domainRepository.getDomain() ?: throw RuntimeException("Domain not found")
        val customerId = customerRepository.getUserId()
        val (userId, updateUserId) = customerRepository.getDeviceIdWithLiveInfo()
        // The external id is sent only when no user id is stored or the device info reports a
        // change; otherwise it is null.
        val externalId = if (customerId == null || updateUserId) {
            customerRepository.getUserModelId()
        } else {
            null
        }

        val user = secureRepository.getCredentials()
        val appId = user?.id ?: 0
        val secret = secureRepository.getCredentials()?.secret

        // Missing credentials give product "0" and an empty secret instead of failing here.
        val authorization = "Bearer product=\"$appId\" secret=\"${secret ?: ""}\""

        try {
            authResponse = api.authAsync(
                domain,
                customerId,
                externalId,
                userId,
                mapOf("Authorization" to authorization)
            ).execute().body()

            refreshing.set(false)
        } catch (e: Exception) {
            // A failed fetch is tried once more, and that answer is the result.
            if (retry) authResponse = fetchAuth(retry = false)
            e.printStackTrace()
        }

        return authResponse
    }

    private fun refreshAuth(refresh: AuthToken, access: AuthToken): AuthResponse? {
        var authResponse: AuthResponse? = null

        while (refreshing.get()) {
            Thread.sleep(1000)
        }

        // A null body is turned into an exception so that it also takes the fetchAuth fallback.
        authResponse = try {
            (api.refreshAuthAsync(
                refresh.token,
                mapOf("Authorization" to access.toString())
            ).execute().body() ?: throw IllegalStateException()).also {
                refreshing.set(false)
            }
        } catch (e: Exception) {
            fetchAuth()
        }

        return authResponse
    }

    /**
     * Builds access and refresh tokens from the response, both with the same expiresIn, saves them
     * under the current domain and records the returned customer id as an Int. A null response or
     * missing data saves no tokens and returns null, but a missing domain throws even then.
     */
    private fun storeAuth(authResponse: AuthResponse?): AuthToken? {
        val authData = authResponse?.data
        val customerId = authResponse?.customerId
        val domain = domainRepository.getDomain()
        val access = if (domain != null && authData != null) {
            AuthToken(domain, authData.accessToken, authData.expiresIn)
        } else {
            null
        }

        val refresh = if (domain != null && authData != null) {
            AuthToken(domain, authData.refreshToken, authData.expiresIn)
        } else {
            null
        }

        if (domain == null) throw RuntimeException("Domain not found")

        access?.also {
            secureRepository.saveAccessToken(domain, it)
        }

        refresh?.also {
            secureRepository.saveRefreshToken(domain, it)
        }

        customerId?.also {
            customerRepository.setUserId(it.toInt())
        }

        return access
    }
}
