/*
 * Supplies SharedPreferences named "hc.sdk.sp" through StorageModule.getPreferences, using the
 * Android context that Koin must have been given at startup.
 */
package com.synevik.library

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SpPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {

    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule
            .getPreferences(scope.androidContext(), "hc.sdk.sp")

}
