package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Same shape as CategoryDetailsViewModelFactory; the second argument's type is inferred from the KbHostViewModel
 * constructor.
 */
internal object KbHostViewModelFactory : (Scope, ParametersHolder) -> KbHostViewModel {

    /**
     * The context is Koin's Android context, and the repository is resolved from the scope by
     * type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): KbHostViewModel =
        KbHostViewModel(scope.androidContext(), scope.get())
}
