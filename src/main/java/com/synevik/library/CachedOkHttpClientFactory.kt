/*
 * Koin factory for an OkHttpClient built from two dependencies resolved by type. Any later
 * buildOkHttpClient parameters keep their defaults.
 */
package com.synevik.library

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CachedOkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        return buildOkHttpClient(scope.get(), scope.get())
    }

}
