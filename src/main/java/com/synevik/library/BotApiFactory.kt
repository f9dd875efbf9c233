/*
 * Koin factory building a BotApi through buildBotApi from one dependency resolved by type and one
 * registered under the "device" qualifier.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.BotApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object BotApiFactory : Function2<Scope, ParametersHolder, BotApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BotApi {
        return buildBotApi(scope.get(), scope.get(named("device")))
    }
}
