package com.synevik.library

import com.synevik.library.repository.socket.SocketRepository
import org.koin.core.module.Module

/**
 * Applied to a Koin Module to register the core singletons; invoking it again on the same module
 * registers the same definitions again.
 */
internal object CoreModule : (Module) -> Unit {

    /**
     * Entry point used by RepositoryDefinition; the parameter order here must match the positional
     * scope.get() calls there, since each is resolved by its declared type.
     */
    fun create(connectionSettings: ConnectionSettings,
               apiClient: ApiClient,
               chatController: SecureStore,
               clientStore: ClientStore,
               advancedStore2: SettingsStore,
               advancedStore: AdvancedStore,
               socketRepository: SocketRepository,
               fallbackLogger: MemoryStore,
               storageRepository: StorageRepository,
               messageConverter: MessageConverter
    ) = build(connectionSettings,
              apiClient,
              chatController,
              clientStore,
              advancedStore2,
              advancedStore,
              socketRepository,
              fallbackLogger,
              storageRepository,
              messageConverter)

    /**
     * Repository takes its arguments in a different order than create receives them, for example
     * apiClient first and storageRepository sixth, so reorder with care.
     */
    private fun build(connectionSettings: ConnectionSettings,
                      apiClient: ApiClient,
                      chatController: SecureStore,
                      clientStore: ClientStore,
                      advancedStore2: SettingsStore,
                      advancedStore: AdvancedStore,
                      socketRepository: SocketRepository,
                      fallbackLogger: MemoryStore,
                      storageRepository: StorageRepository,
                      messageConverter: MessageConverter
    ) = Repository(
            apiClient,
            connectionSettings,
            chatController,
            clientStore,
            advancedStore2,
            storageRepository,
            advancedStore,
            socketRepository,
            fallbackLogger,
            messageConverter
    )

    override fun invoke(module: Module) {
        module.apply {
            // Registered as a single, so Repository is built once per Koin container, on first
            // request, and shared afterwards.
            single<Repository>(definition = RepositoryDefinition)
            single<ThemeController>(definition = ThemeControllerDefinition)
        }
    }

}
