/*
 * An OkHttp interceptor that replaces every "_dps_" in each request URL with the domain from
 * ConnectionSettings and adds fixed SDK headers before passing the request on.
 */
package com.synevik.library

import java.io.IOException

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class DomainInterceptor(
    private val domainRepository: ConnectionSettings
) : BaseInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A null domain or a URL that no longer parses fails the call with IOException, and the
        // request is never sent.
        val domain = domainRepository.getDomain() ?: throw IOException("wrong domain: null")
        val urlString = request.url.toString().replace("_dps_", domain)
        val url = urlString.toHttpUrlOrNull() ?: throw IOException("wrong domain: $urlString")
        val newRequest: Request = request.newBuilder()
            .addHeader("SDK-Version", "3.2.6")
            .addHeader("User-Agent", "SDK android")
            .addHeader("Connection", "close")
            .url(url)
            .build()
        return chain.proceed(newRequest)
    }

}
