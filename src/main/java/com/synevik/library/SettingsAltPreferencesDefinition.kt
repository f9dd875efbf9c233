/*
 * Supplies SharedPreferences named "hc.sdk.settings.a" via StorageModule.getPreferences, a name
 * distinct from the "hc.sdk.settings" one that SettingsPreferencesDefinition opens.
 */
package com.synevik.library

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingsAltPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {

    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule
            .getPreferences(scope.androidContext(), "hc.sdk.settings.a")

}
