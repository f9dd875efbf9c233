/*
 * Supplies Koin with the SharedPreferences named "hc.sdk.client", opened through
 * StorageModule.getPreferences.
 */
package com.synevik.library

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ClientPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {

    /**
     * androidContext() works only if Koin was started with an Android context.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule
            .getPreferences(scope.androidContext(), "hc.sdk.client")

}
