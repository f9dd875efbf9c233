/*
 * Registers two singletons: an HcSdkDatabase created from the Android application, and a
 * DatabaseAccessor wrapping it. Each internal create function delegates to a private build
 * function, so code outside Koin builds them the same way.
 */
package com.synevik.library

import android.app.Application
import com.synevik.library.repository.storage.database.HcSdkDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module

internal object DatabaseModule : ModuleDefinition {

    /**
     * useInMemoryDatabase is passed unchanged to HcSdkDatabase.create.
     */
    internal fun createDatabase(
            applicationContext: Application,
            useInMemoryDatabase: Boolean
    ): HcSdkDatabase = buildDatabase(
            applicationContext = applicationContext,
            useInMemoryDatabase = useInMemoryDatabase
    )

    private fun buildDatabase(
            applicationContext: Application,
            useInMemoryDatabase: Boolean
    ) = HcSdkDatabase.create(
            applicationContext,
            useInMemoryDatabase
    )

    internal fun createAccessor(database: HcSdkDatabase): DatabaseAccessor =
            buildAccessor(database = database)

    private fun buildAccessor(database: HcSdkDatabase) = DatabaseAccessor(database)

    override fun defineBeans(module: Module) = with(module) {
        single {
            // The Koin definition always asks for a persistent database. A caller that wants the
            // in-memory variant has to call createDatabase directly.
            createDatabase(
                    applicationContext = androidApplication(),
                    useInMemoryDatabase = false
            )
        }
        // get() resolves the single database above, so the accessor shares that one HcSdkDatabase
        // instance.
        single { createAccessor(database = get()) }
    }
}
