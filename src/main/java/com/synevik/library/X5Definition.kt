package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object X5Definition : (Scope, ParametersHolder) -> FallbackLogger {

    /**
     * Ignores the scope and parameters, so the logger has no Koin dependencies.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideFallbackLogger()

}
