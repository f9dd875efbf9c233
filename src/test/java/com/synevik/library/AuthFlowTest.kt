package com.synevik.library

import android.content.Context
import com.google.gson.Gson
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.standin.StandInServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The customer token behind every authorised call (J2): AuthInterceptor fetches it with the app id
 * and secret, renews it when it has expired, and a wrong secret gets no token. The clients are
 * built as AppNetworkModule builds its "auth" and "organization" ones.
 */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {

    private val server = StandInServer.start()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val gson = Gson()
    /**
     * DomainInterceptor reads this domain when it builds each request.
     */
    private val domains = DomainStorage(context.getSharedPreferences("test.domain", Context.MODE_PRIVATE)).apply { setDomain("acme") }
    private val settings = ClientStoreImpl(context.getSharedPreferences("test.settings", Context.MODE_PRIVATE), gson)
    private val secure = SecureStoreImpl(context.getSharedPreferences("test.secure", Context.MODE_PRIVATE), gson)

    private fun <T> api(type: Class<T>, client: OkHttpClient): T = Retrofit.Builder()
        .baseUrl("https://_dps_.synevik.test/")
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build().create(type)

    /** How many token fetches the network drops before it carries them again. */
    private var dropped = 0

    private val authApi = api(AuthApi::class.java, OkHttpClient.Builder().addInterceptor(DomainInterceptor(domains))
        .addInterceptor { chain -> if (dropped-- > 0) throw java.io.IOException("offline") else chain.proceed(chain.request()) }.build())
    private val organization = api(
        HcApi::class.java,
        OkHttpClient.Builder()
            .addInterceptor(DomainInterceptor(domains))
            .addInterceptor(AuthInterceptor(authApi, domains, settings, secure))
            .build()
    )

    /**
     * POST fetches a new token and PUT renews one.
     */
    private fun authCalls(method: String) = server.requests.count { it.method == method && it.path!!.startsWith("/new-api/customer/auth") }

    @After
    fun stop() = server.shutdown()

    @Test
    fun tokenIsFetchedWithTheSecretThenRenewedWhenExpired() = runBlocking {
        secure.setCredentials(Credentials("acme", 4, "acme-app-secret"))
        // A lifetime of 0 makes the first token expire at once.
        server.accessTokenLifetime = 0

        val application = organization.getApplicationAsync(4)

        assertEquals("Acme Support", application.getData()?.getAttributes()?.displayName)
        assertEquals(1, authCalls("POST"))
        val fetch = server.requests.first { it.method == "POST" }
        // The app id goes in as the product and the secret is sent as given.
        assertEquals("Bearer product=\"4\" secret=\"acme-app-secret\"", fetch.getHeader("Authorization"))
        // The user id is stored from the token response.
        assertEquals(1, settings.getUserId())

        // More than a second passes, so the zero-lifetime token is expired by the next call.
        Thread.sleep(1_100)
        // The renewed token lasts an hour, so this call needs no further renewal.
        server.accessTokenLifetime = 3600
        organization.loadDepartments(4)

        assertEquals(1, authCalls("PUT"))
        // The expired token is renewed with one PUT and no new POST.
        assertEquals(1, authCalls("POST"))
    }

    @Test
    fun aDroppedTokenFetchIsTriedOnceMoreAndAFetchThatKeepsFailingIsRefused() {
        // Clearing drops any token from before, so a fresh fetch is needed.
        secure.clear()
        secure.setCredentials(Credentials("acme", 4, "acme-app-secret"))
        // One dropped fetch is retried once and the retry gets through.
        dropped = 1
        assertEquals("Acme Support", runBlocking { organization.getApplicationAsync(4) }.getData()?.getAttributes()?.displayName)

        secure.clear()
        secure.setCredentials(Credentials("acme", 4, "acme-app-secret"))
        dropped = Int.MAX_VALUE
        val refused = runCatching { runBlocking { organization.getApplicationAsync(4) } }.exceptionOrNull()
        assertTrue(refused is HttpException && refused.code() == 401)
        // Dropped fetches never reach the server, so the only POST counted is the successful one
        // from the first half.
        assertEquals(1, authCalls("POST"))
    }

    @Test
    fun wrongSecretGetsNoTokenAndTheCallIsRefused() {
        secure.clear()
        secure.setCredentials(Credentials("acme", 4, "guessed"))

        val refused = runCatching { runBlocking { organization.getApplicationAsync(4) } }.exceptionOrNull()

        assertTrue(refused is HttpException && refused.code() == 401)
        // No token is stored after the wrong secret.
        assertEquals(null, secure.getAccessToken())
    }
}
