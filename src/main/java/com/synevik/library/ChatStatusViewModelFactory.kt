/*
 * Builds a ChatStatusViewModel for Koin from the Android context, one bean resolved by type and
 * one qualified "hc_sdk"; parameters the caller passes are ignored.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ChatStatusViewModelFactory : (Scope, ParametersHolder) -> ChatStatusViewModel {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatStatusViewModel =
        ChatStatusViewModel(scope.androidContext(), scope.get(), scope.get(named("hc_sdk")))
}
