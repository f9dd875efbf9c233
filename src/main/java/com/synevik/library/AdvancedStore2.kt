package com.synevik.library

import com.synevik.library.core.options.HCOptions

internal interface AdvancedStore2 {
    fun options(): HCOptions
    /**
     * Nullable, so callers must handle a chat id with no stored settings.
     */
    fun chatAt(chatId: Int): ChatSettingsResponse?
    fun setChat(chatId: Int, chat: ChatSettingsResponse)
    fun setOptions(options: HCOptions)
    fun setAvailable(value: Boolean)
    fun setLoaded(value: Boolean)
    fun isLoaded(): Boolean
    fun clearChats()
    fun setSynced(value: Boolean)
    fun isSynced(): Boolean
    fun isInitialized(): Boolean
}
