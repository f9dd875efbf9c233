package com.synevik.library

import android.content.Context

/** The view model of the help centre's host screen: its options, and whether the branding shows. */
internal class KbHostViewModel(context: Context, repository: Repository) : BaseChatViewModel(context, repository) {
    /**
     * The branding shows unless the memory repository disables it.
     */
    fun isBrandingShown(): Boolean = !repository.getMemoryRepository().brandingDisabled
}
