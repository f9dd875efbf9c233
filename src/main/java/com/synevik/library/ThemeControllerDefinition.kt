/*
 * Creates a ThemeController from Koin's Android context; CoreModule registers it as a single, so
 * one instance is shared.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThemeControllerDefinition : (Scope, ParametersHolder) -> ThemeController{

    override fun invoke(scope: Scope, holder: ParametersHolder) = ThemeController(scope.androidContext())

}
