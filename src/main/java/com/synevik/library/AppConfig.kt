/*
 * Builds the Koin modules, each of which passes its definition scope to a definer. It also holds
 * mutable domain suffixes that the service base URLs are assembled from.
 */
package com.synevik.library

import org.koin.dsl.module

internal object AppConfig {

    /**
     * Read by gatewayUrl and dpsUrl on every access, so a later change here changes the URLs those
     * getters return.
     */
    var domain: String = "com"

    /**
     * Only dpsCrunchUrl reads this value, so the crunch host can use a different suffix than the
     * other two URLs.
     */
    var crunchDomain: String = "com"

    /**
     * Each val wraps one definer and is named for it.
     */
    val networkModule = module {
        AppNetworkModule(this)
    }

    val databaseModule = module {
        DatabaseModule.defineBeans(this)
    }

    val storageModule = module {
        StorageModule(this)
    }

    val socketModule = module {
        SocketModule(this)
    }

    val repositoryModule = module {
        RepositoryModule(this)
    }

    val coreModule = module {
        CoreModule(this)
    }

    val replacementModule = module {
        ReplacementModule.defineBeans(this)
    }

    val customerModule = module {
        CustomerModule.defineBeans(this)
    }

    val preChatModule = module {
        PreChatHelperModule(this)
    }

    val appModule = module {
        AppModuleDefinitions.defineBeans(this)
    }

    val gatewayUrl get() = "https://gateway.synevik.$domain"

    val dpsUrl get() = "https://_dps_.synevik.$domain"

    val dpsCrunchUrl get() = "https://_dps_.crunch.$crunchDomain"
}
