/*
 * Registers one SocketRepository singleton in a Koin module, built from the container's Gson;
 * invoke applies the definition, and the provide and create helpers pass that Gson straight to the
 * constructor.
 */
package com.synevik.library

import com.google.gson.Gson
import com.synevik.library.repository.socket.SocketRepository
import org.koin.core.module.Module

internal object SocketModule : (Module) -> Unit {

    override fun invoke(module: Module) = module.defineSocketBeans()

    private fun provideSocketRepository(gson: Gson): SocketRepository = createSocketRepository(gson)

    private fun createSocketRepository(gson: Gson): SocketRepository = SocketRepository(gson)

    private fun Module.defineSocketBeans() {
        single { provideSocketRepository(get()) }
    }
}
