/*
 * Koin factory building an AuthApi through buildAuthApi from two scope lookups: one resolved by
 * type alone and one under the "auth" qualifier.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.AuthApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object AuthApiFactory : Function2<Scope, ParametersHolder, AuthApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthApi {
        return buildAuthApi(scope.get(), scope.get(named("auth")))
    }
}
