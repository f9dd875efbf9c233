/*
 * Registers Koin singletons for four private SharedPreferences files and for the stores built on
 * them. Each file is a bean with its own qualifier, and each store looks up one of those
 * qualifiers plus the container's Gson. The public provide functions forward to private create
 * functions that call the concrete constructors. Because every bean is a singleton, all consumers
 * of one qualifier share a single SharedPreferences object.
 */
package com.synevik.library

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object StorageModule : (Module) -> Unit {

    override fun invoke(module: Module) = module.defineStorageBeans()

    fun provideMemoryStore(): MemoryStore = createMemoryStore()

    fun provideDomainStorage(sp: SharedPreferences): ConnectionSettings = createDomainStorage(sp)

    fun provideAdvancedStore(sp: SharedPreferences, gson: Gson): AdvancedStore = createAdvancedStore(sp, gson)

    fun provideClientStore(sp: SharedPreferences, gson: Gson): ClientStore = createClientStore(sp, gson)

    fun provideSettingsStore(sp: SharedPreferences, gson: Gson): SettingsStore = createSettingsStore(sp, gson)

    fun provideSecureStore(sp: SharedPreferences, gson: Gson): SecureStore = createSecureStore(sp, gson)

    /**
     * Android hands back the same SharedPreferences instance for a given name within a process, so
     * repeated calls with one name share state.
     */
    fun getPreferences(context: Context, name: String): SharedPreferences = openPreferences(context, name)

    private fun Module.defineStorageBeans() {
        // Stores below refer to a file only by its qualifier; the string is used just as the
        // getSharedPreferences name.
        single(named("secure")) { getPreferences(androidContext(), "hlpcrnch") }
        single(named("settings")) { getPreferences(androidContext(), "hlpcrnch_settings") }
        single(named("advanced")) { getPreferences(androidContext(), "hlpcrnch_advanced") }
        single(named("client")) { getPreferences(androidContext(), "hlpcrnch_client") }
        single {
            provideSecureStore(
                get(named("client")),
                get()
            )
        }
        // DomainStorage and the AdvancedStore defined further down both receive the
        // "secure"-qualified file, so they read and write the same preferences.
        single {
            provideDomainStorage(
                get(named("secure"))
            )
        }
        single {
            provideSettingsStore(
                get(named("advanced")),
                get()
            )
        }
        single {
            provideClientStore(
                get(named("settings")),
                get()
            )
        }
        single {
            provideAdvancedStore(
                get(named("secure")),
                get()
            )
        }
        // MemoryStore is the only store here that takes neither a preferences file nor Gson.
        single { provideMemoryStore() }
    }

    /**
     * MODE_PRIVATE limits the file to this app's user ID.
     */
    private fun openPreferences(
        context: Context,
        name: String
    ): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun createDomainStorage(
        preferences: SharedPreferences
    ): ConnectionSettings = DomainStorage(preferences)

    private fun createAdvancedStore(
        preferences: SharedPreferences,
        gson: Gson
    ): AdvancedStore = AdvancedStoreImpl(preferences, gson)

    private fun createClientStore(
        preferences: SharedPreferences,
        gson: Gson
    ): ClientStore = ClientStoreImpl(preferences, gson)

    private fun createSettingsStore(
        preferences: SharedPreferences,
        gson: Gson
    ): SettingsStore = SettingsStoreImpl(preferences, gson)

    private fun createSecureStore(
        preferences: SharedPreferences,
        gson: Gson
    ): SecureStore = SecureStoreImpl(preferences, gson)

    private fun createMemoryStore(): MemoryStore = MemoryStoreImpl()
}
