/*
 * Produces ConnectionSettings for Koin from StorageModule.provideDomainStorage, fed by the one
 * dependency registered under the "secure" qualifier.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object DomainStorageDefinition : (Scope, ParametersHolder) -> ConnectionSettings {

    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideDomainStorage(scope.get(qualifier = named("secure")))

}
