package com.synevik.library

import org.koin.dsl.module

internal object AppConfig {

    var domain: String = "com"

    var crunchDomain: String = "com"

    /**
     * Each val only wraps one definer; the Koin module name does not say which beans it holds.
     */
    val mainModule = module {
        AppNetworkModule(this)
    }

    val databaseModule = module {
        DatabaseModule.defineBeans(this)
    }

    val networkModule = module {
        StorageModule(this)
    }

    val sessionModule = module {
        SocketModule(this)
    }

    val uiModule = module {
        RepositoryModule(this)
    }

    val apiModule = module {
        CoreModule(this)
    }

    val replacementModule = module {
        ReplacementModule.defineBeans(this)
    }

    val customerModule = module {
        CustomerModule.defineBeans(this)
    }

    val storageModule = module {
        SessionStoreModule(this)
    }

    val extrasModule = module {
        AppModuleDefinitions.defineBeans(this)
    }

    /**
     * Read on each access, so a change to domain after startup moves every later gateway and dps
     * URL to the new top-level domain.
     */
    val gatewayUrl get() = "https://gateway.synevik.$domain"

    val dpsUrl get() = "https://_dps_.synevik.$domain"

    /**
     * Built from crunchDomain rather than domain, so the two hosts can sit on different top-level
     * domains.
     */
    val dpsCrunchUrl get() = "https://_dps_.crunch.$crunchDomain"
}
