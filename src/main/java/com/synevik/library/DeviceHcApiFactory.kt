/*
 * Koin factory building an HcApi through buildHcApi from one dependency resolved by type and one
 * registered under the "device" qualifier.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.HcApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object DeviceHcApiFactory : Function2<Scope, ParametersHolder, HcApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HcApi {
        return buildHcApi(scope.get(), scope.get(named("device")))
    }
}
