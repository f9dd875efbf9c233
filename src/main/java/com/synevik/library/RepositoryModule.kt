/*
 * Registers one StorageRepository singleton in a Koin module around the DatabaseAccessor the
 * container resolves; invoke adds the definition, and the private helpers only forward that
 * accessor to the constructor.
 */
package com.synevik.library

import org.koin.core.module.Module

internal object RepositoryModule : (Module) -> Unit {

    override fun invoke(module: Module) = module.defineRepositoryBeans()

    private fun provideStorageRepository(accessor: DatabaseAccessor): StorageRepository = createStorageRepository(accessor)

    private fun createStorageRepository(accessor: DatabaseAccessor): StorageRepository = StorageRepository(accessor)

    private fun Module.defineRepositoryBeans() {
        single { provideStorageRepository(get()) }
    }
}
