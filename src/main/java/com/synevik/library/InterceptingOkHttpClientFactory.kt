/*
 * Koin factory for an OkHttpClient with two positional dependencies and an authInterceptor, all
 * resolved by type.
 */
package com.synevik.library

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InterceptingOkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    /**
     * Naming authInterceptor lets the call skip the third parameter. A positional third argument
     * would fill that slot instead.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        // the third parameter keeps its default
        return buildOkHttpClient(
            scope.get(),
            scope.get(),
            authInterceptor = scope.get()
        )
    }

}
