package com.synevik.library

import org.koin.core.module.Module

/**
 * Registers a single PreChatHelper, so every injection shares one pre-chat state.
 */
internal object PreChatHelperModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single { providePreChatHelper() }
    }
}

/**
 * Each call builds a new helper, and single makes Koin call it only once.
 */
private fun providePreChatHelper(): PreChatHelper {
    return PreChatHelper()
}
