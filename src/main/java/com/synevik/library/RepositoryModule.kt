package com.synevik.library

import org.koin.core.module.Module

/**
 * Registers one shared repository; its DatabaseAccessor must be defined in some other loaded
 * module.
 */
internal object RepositoryModule : (Module) -> Unit {

    override fun invoke(module: Module) = module.defineRepositoryBeans()

    private fun provideRepository(accessor: DatabaseAccessor): RepositoryImpl = createRepository(accessor)

    private fun createRepository(accessor: DatabaseAccessor): RepositoryImpl = RepositoryImpl(accessor)

    private fun Module.defineRepositoryBeans() {
        single { provideRepository(get()) }
    }
}
