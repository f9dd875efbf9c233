/*
 * Koin factory that returns an AuthInterceptor from buildAuthRepository. It passes an AuthApi
 * looked up under the "auth" qualifier and three more dependencies, each resolved by its inferred
 * parameter type.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.AuthApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object AuthRepositoryFactory : Function2<Scope, ParametersHolder, AuthInterceptor> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthInterceptor {
        return buildAuthRepository(
            scope.get<AuthApi>(named("auth")),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
