package com.synevik.library

import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor whose work is in interceptChain; by default it passes the request on unchanged.
 */
internal abstract class BaseInterceptor : Interceptor {
    /**
     * Subclasses override interceptChain, not intercept.
     */
    override fun intercept(chain: Interceptor.Chain): Response = interceptChain(chain)

    open fun interceptChain(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
