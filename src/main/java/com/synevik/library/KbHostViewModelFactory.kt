package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Same shape as factory A; the second argument's type is inferred from the ChatViewModelB
 * constructor.
 */
internal object ChatViewModelFactoryB : (Scope, ParametersHolder) -> ChatViewModelB {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatViewModelB =
        ChatViewModelB(scope.androidContext(), scope.get())
}
