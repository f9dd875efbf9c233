/*
 * Produces the SecureStore for Koin from StorageModule.provideSecureStore, using two dependencies
 * taken from the scope.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SecureStorageDefinition : (Scope, ParametersHolder) -> SecureStore {

    /**
     * The first is looked up under "secure", the same qualifier DomainStorageDefinition uses; the
     * second by type only.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideSecureStore(scope.get(qualifier = named("secure")),
                                                                                            scope.get())

}
