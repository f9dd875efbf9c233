package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Like ChatStatusViewModelFactory, this requires a bean qualified "hc_sdk"; parameters passed by the caller are
 * ignored.
 */
internal object ChatControllerFactory : (Scope, ParametersHolder) -> ChatController {

    /**
     * Arguments resolve in order: the application context, a bean found by its inferred type, then
     * the bean named hc_sdk.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatController =
        ChatController(scope.androidContext(), scope.get(), scope.get(named("hc_sdk")))
}
