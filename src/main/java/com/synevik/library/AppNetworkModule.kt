/*
 * Builds the app's network stack as a Koin module: one disk cache and one Gson feed named OkHttp
 * clients, those clients feed Retrofit API interfaces, and the APIs are bundled into an ApiClient.
 * Clients are told apart by the qualifiers "device", "organization", "auth" and "video", and each
 * API asks for its client by name. The "organization" client carries an AuthInterceptor that is
 * itself built on AuthApi over the "auth" client, which has no AuthInterceptor, so the
 * interceptor's own calls do not pass through it.
 */
package com.synevik.library

import android.content.Context
import com.gapps.library.api.VideoService
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object AppNetworkModule : (Module) -> Unit {

    /**
     * Registration order does not matter, since Koin resolves every get() lazily when a definition
     * is first requested.
     */
    override fun invoke(module: Module) {
        // One Cache object serves every client, since only one may own the cache directory.
        module.single {
            buildHttpCache(get())
        }

        module.single {
            buildGson()
        }

        module.single {
            // The first get resolves the AuthApi single at the "auth" qualifier, not the
            // OkHttpClient factory, because the expected parameter type picks the definition.
            buildAuthRepository(get(named("auth")), get(), get(), get())
        }

        // Factories give every caller its own OkHttpClient, so the three singles that ask for
        // "device" each hold a separate client sharing the one Cache.
        module.factory(named("device")) {
            buildOkHttpClient(
                get<Cache>(),
                get<ConnectionSettings>()
            )
        }

        module.factory(named("video")) {
            buildOkHttpClient(
                get<Cache>()
            )
        }

        module.factory(named("organization")) {
            buildOkHttpClient(
                get<Cache>(),
                get<ConnectionSettings>(),
                authInterceptor = get<AuthInterceptor>()
            )
        }

        module.factory(named("auth")) {
            buildOkHttpClient(
                get<Cache>(),
                get<ConnectionSettings>()
            )
        }

        module.single(named("device")) {
            // The unnamed get() resolves the Gson single, and the named get() picks the
            // OkHttpClient from the parameter type HcApi expects.
            buildHcApi(get(), get(named("device")))
        }

        module.single(named("organization")) {
            buildHcApi(get(), get(named("organization")))
        }

        module.single(named("auth")) {
            buildAuthApi(get(), get(named("auth")))
        }

        module.single(named("kb")) {
            buildKbApi(get(), get(named("device")))
        }

        module.single(named("gateway")) {
            buildBotApi(get(), get(named("device")))
        }

        // VideoService gets the "video" client, which has the cache but no DomainInterceptor,
        // because no ConnectionSettings is passed to it.
        module.single {
            buildVideoService(
                get(),
                get(named("video"))
            )
        }

        module.single {
            buildChatRepository(
                get(named("device")), get(named("organization")), get(named("kb")), get(named("gateway"))
            )
        }
    }
}

/**
 * IDENTITY keeps JSON keys equal to field names, and setLenient lets Gson accept malformed JSON
 * rather than failing on it.
 */
internal fun buildGson(): Gson {

    return GsonBuilder()
        .registerTypeAdapter(
            TimestampHolder::class.java,
            TimeDataDeserializer()
        )
        .registerTypeAdapter(
            MessageQuery::class.java,
            NMessageItemDeserializer()
        )
        .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
        .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .setLenient()
        .create()
}

internal fun buildHcApi(gson: Gson, client: OkHttpClient): HcApi {
    // HcApi and AuthApi share dpsUrl, while KbApi and BotApi each use their own base URL from
    // AppConfig.
    return createApi(AppConfig.dpsUrl, gson, client, HcApi::class.java)
}

internal fun buildAuthApi(gson: Gson, client: OkHttpClient): AuthApi {
    return createApi(AppConfig.dpsUrl, gson, client, AuthApi::class.java)
}

internal fun buildKbApi(gson: Gson, client: OkHttpClient): KbApi {
    return createApi(AppConfig.dpsCrunchUrl, gson, client, KbApi::class.java)
}

internal fun buildBotApi(gson: Gson, client: OkHttpClient): BotApi {
    return createApi(AppConfig.gatewayUrl, gson, client, BotApi::class.java)
}

internal fun buildAuthRepository(
    api: AuthApi,
    connectionSettings: ConnectionSettings,
    clientStore: ClientStore,
    chatController: SecureStore
): AuthInterceptor {
    return AuthInterceptor(
        api,
        connectionSettings, clientStore, chatController
    )
}

internal fun buildHttpCache(context: Context): Cache {
    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), computed as an Int and then
    // widened, which fits without overflow.
    return Cache(context.cacheDir, (10 * 1024 * 1024).toLong())
}

internal fun buildChatRepository(
    device: HcApi,
    organization: HcApi,
    kb: KbApi,
    gateway: BotApi
): ApiClient {
    return ApiClient(
        device,
        organization,
        kb,
        gateway
    )
}

internal fun buildVideoService(context: Context, httpClient: OkHttpClient): VideoService {
    return VideoService.Builder().apply {
        with(context)
        httpClient(httpClient)
        enableCache(true)
        // Library logging follows the same switch that adds the body logger in buildOkHttpClient.
        enableLog(isNetworkLoggingAllowed())
    }.build()
}

// Every component that is passed in is attached to the client; missing ones are skipped.
internal fun buildOkHttpClient(
    cache: Cache? = null,
    connectionSettings: ConnectionSettings? = null,
    interceptor: Interceptor? = null,
    authInterceptor: AuthInterceptor? = null
): OkHttpClient {
    // A three-minute limit applies separately to connecting, reading and writing.
    val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.MINUTES)
        .readTimeout(3, TimeUnit.MINUTES)
        .writeTimeout(3, TimeUnit.MINUTES)

    cache?.let {
        builder.cache(it)
    }

    // Interceptors run in the order added: domain, generic, auth, then the logger, so the logger
    // records the request after the earlier ones have changed it.
    connectionSettings?.let {
        builder.addInterceptor(DomainInterceptor(it))
    }

    interceptor?.let {
        builder.addInterceptor(it)
    }

    authInterceptor?.let {
        builder.addInterceptor(it)
    }

    if (isNetworkLoggingAllowed()) {
        builder.addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        })
    }

    return builder.build()
}

internal fun <T> createApi(baseUrl: String, gson: Gson, client: OkHttpClient, type: Class<T>): T {
    // Retrofit rejects a base URL that does not end in a slash, and the coroutine adapter lets
    // interface methods return Deferred results.
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(
            GsonConverterFactory.create(
                gson
            )
        )
        .addCallAdapterFactory(
            CoroutineCallAdapterFactory()
        )
        .client(client)
        .build().create(type)
}
