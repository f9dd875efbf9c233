/*
 * Koin factory that ignores its scope and parameters and returns what buildGson creates on each
 * invocation.
 */
package com.synevik.library

import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GsonFactory : Function2<Scope, ParametersHolder, Gson> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Gson {
        return buildGson()
    }
}
