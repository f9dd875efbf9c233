/*
 * Koin factory that resolves two HcApi instances, a KbApi and a BotApi, and passes them to
 * buildChatRepository, which returns an ApiClient.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object RemoteApiBundleFactory : Function2<Scope, ParametersHolder, ApiClient> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ApiClient {
        // Koin's get throws when no definition matches both the type and the named qualifier. So
        // "device", "organization", "kb" and "gateway" must each be registered.
        return buildChatRepository(
            scope.get<HcApi>(named("device")),
            scope.get<HcApi>(named("organization")),
            scope.get<KbApi>(named("kb")),
            scope.get<BotApi>(named("gateway"))
        )
    }

}
