/*
 * Koin definition for MemoryStore that takes nothing from the scope or parameters and only calls
 * StorageModule.provideMemoryStore.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MemoryStoreDefinition : (Scope, ParametersHolder) -> MemoryStore {

    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideMemoryStore()

}
