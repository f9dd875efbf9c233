/*
 * Builds the SettingsStore for Koin via StorageModule.provideSettingsStore.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SettingsStoreDefinition : (Scope, ParametersHolder) -> SettingsStore {

    /**
     * The first argument is resolved under the "settings" qualifier and the second by its type
     * alone.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideSettingsStore(scope.get(qualifier = named("settings")),
                                                                                            scope.get())

}
