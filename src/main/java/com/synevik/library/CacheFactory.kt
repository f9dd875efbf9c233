/*
 * Koin factory that builds the OkHttp Cache from the Android context. scope.androidContext()
 * throws unless Koin was started with an Android context.
 */
package com.synevik.library

import okhttp3.Cache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CacheFactory : Function2<Scope, ParametersHolder, Cache> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Cache {
        return buildHttpCache(scope.androidContext())
    }
}
