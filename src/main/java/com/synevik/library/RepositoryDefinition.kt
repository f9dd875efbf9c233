/*
 * Builds the Repository for Koin through CoreModule.create.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositoryDefinition: (Scope, ParametersHolder) -> Repository {

    /**
     * Each unqualified get() takes its type from the matching create parameter, so all ten types
     * must be registered without a qualifier.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder)  = CoreModule.create(scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get())

}
