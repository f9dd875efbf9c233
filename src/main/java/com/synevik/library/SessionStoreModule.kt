package com.synevik.library

import org.koin.core.module.Module

/**
 * Registers a single UserRepository, so every injection shares one session store.
 */
internal object SessionStoreModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single { provideSessionStore() }
    }
}

private fun provideSessionStore(): UserRepository {
    return UserRepository()
}
