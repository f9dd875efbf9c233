/*
 * Builds the AdvancedStore for Koin by passing StorageModule.provideAdvancedStore two dependencies
 * taken from the scope.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object AdvancedStoreDefinition : (Scope, ParametersHolder) -> AdvancedStore {

    /**
     * The first argument is looked up under the "advanced" qualifier, the second by its type
     * alone.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideAdvancedStore(scope.get(qualifier = named("advanced")),
                                                                   scope.get())

}
