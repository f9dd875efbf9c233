/*
 * Koin factory for an OkHttpClient given a single dependency resolved by type. Every other
 * buildOkHttpClient parameter takes its default.
 */
package com.synevik.library

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlainOkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        return buildOkHttpClient(
            scope.get()
        )
    }

}
