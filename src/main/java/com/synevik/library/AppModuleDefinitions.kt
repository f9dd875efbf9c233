package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Implements (Module) -> Unit so the object itself can be passed wherever a Koin module
 * initializer lambda is expected.
 */
internal object AppModuleDefinitions : (Module) -> Unit {

    override fun invoke(module: Module) {
        defineBeans(module)
    }

    fun defineBeans(module: Module) {
        module.run {
            // ChatControllerFactory is registered first, so later viewModel definitions of the
            // same type would override or conflict with it in Koin.
            viewModel(definition = ChatControllerFactory)

            // A factory definition builds a new chat view model on every lookup rather than sharing
            // one instance; the screens' view model lookups resolve it too.
            factory {
                ChatViewModel(
                    androidContext(),
                    get(),
                    get(),
                    get(named("hc_sdk")),
                    get(),
                    get()
                )
            }

            viewModel {
                ChatsListViewModel(
                    context = androidContext(), repository = get(), mappers = get()
                )
            }

            viewModel {
                PreChatViewModel(
                    context = androidContext(), repository = get(), preChatHelper = get()
                )
            }

            viewModel {
                ChatsViewModel(
                    context = androidContext(), repository = get(), messagesSender = get(named("hc_sdk"))
                )
            }

            viewModel {
                WelcomeViewModel(context = androidContext(), repository = get())
            }

            viewModel {
                ArticleViewModel(context = androidContext(), repository = get())
            }

            viewModel(definition = CategoryDetailsViewModelFactory)

            viewModel(definition = KbHostViewModelFactory)

            viewModel(definition = ChatStatusViewModelFactory)

        }
    }

}
