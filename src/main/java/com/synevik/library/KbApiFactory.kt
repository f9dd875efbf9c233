/*
 * Koin factory building a KbApi through buildKbApi from one dependency resolved by type and one
 * registered under the "organization" qualifier.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.KbApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object KbApiFactory : Function2<Scope, ParametersHolder, KbApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): KbApi {
        return buildKbApi(scope.get(), scope.get(named("organization")))
    }
}
