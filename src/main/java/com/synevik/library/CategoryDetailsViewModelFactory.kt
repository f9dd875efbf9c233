/*
 * Builds a CategoryDetailsViewModel for Koin from the Android context plus one bean resolved by
 * constructor parameter type, ignoring caller parameters.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CategoryDetailsViewModelFactory : (Scope, ParametersHolder) -> CategoryDetailsViewModel {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CategoryDetailsViewModel =
        CategoryDetailsViewModel(scope.androidContext(), scope.get())
}
