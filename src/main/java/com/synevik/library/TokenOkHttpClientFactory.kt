/*
 * Koin factory for an OkHttpClient whose third argument is a TokenInterceptor wrapping a
 * dependency from the scope. A new TokenInterceptor is constructed on every invocation.
 */
package com.synevik.library

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TokenOkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        return buildOkHttpClient(
            scope.get(),
            scope.get(),
            TokenInterceptor(scope.get())
        )
    }
}
