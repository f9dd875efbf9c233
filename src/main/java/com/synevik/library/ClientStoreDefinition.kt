package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ClientStoreDefinition : (Scope, ParametersHolder) -> ClientStore {

    /**
     * Resolves the "client" qualifier; provideClientStore is the factory used despite returning
     * ClientStore.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = StorageModule.provideClientStore(scope.get(qualifier = named("client")),
                                                                                            scope.get())

}
