/*
 * Supplies SharedPreferences under the name "hc.sdk.settings", opened via
 * StorageModule.getPreferences with the Android context registered in Koin.
 */
package com.synevik.library

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingsPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {

    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule
            .getPreferences(scope.androidContext(), "hc.sdk.settings")

}
