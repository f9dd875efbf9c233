package com.synevik.library

import android.content.Context
import com.synevik.library.core.options.HCOptions

/** The view model of the welcome screen: the options it is themed from. */
internal class WelcomeViewModel(context: Context, repository: Repository) : BaseChatViewModel(context, repository) {
    /**
     * Read on every access, so it always reflects the current options.
     */
    val settings: HCOptions get() = options
}
