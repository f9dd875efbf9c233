package com.synevik.library

import android.content.Context
import com.synevik.library.core.options.HCOptions

/** The view model of the help centre's host screen: its options, and whether the branding shows. */
internal class ChatViewModelB(context: Context, repository: Repository) : BaseChatViewModel(context, repository) {
    fun d(): HCOptions = options

    fun f(): Boolean = !repository.getMemoryRepository().brandingDisabled
}
