package com.synevik.library

import com.synevik.library.core.options.HCOptions

/**
 * The application's stored settings: what its attachments, branding, rating, end-chat, sound and
 * chat switches are, the settings themselves per application, and the host app's options.
 */
internal interface SettingsStore {
    fun setAttachmentsEnabled(enabled: Boolean)
    fun isAttachmentsEnabled(): Boolean
    fun setBrandingEnabled(enabled: Boolean)
    fun isBrandingEnabled(): Boolean
    fun setChatRatingEnabled(enabled: Boolean)
    fun isChatRatingEnabled(): Boolean
    fun setEndChatAllowed(allowed: Boolean)
    fun isEndChatAllowed(): Boolean
    fun setAppEnabled(enabled: Boolean)
    fun isAppEnabled(): Boolean
    fun setChatEnabled(enabled: Boolean)
    fun isChatEnabled(): Boolean
    /**
     * The sound switch has a getter but no setter.
     */
    fun isSoundOn(): Boolean
    /**
     * Saved per application id, so a read must use the same id. The saved state may be null.
     */
    fun saveApplication(applicationId: Int, state: ChatSettingsResponse?)
    fun getApplication(applicationId: Int): ChatSettingsResponse?
    fun saveOptions(options: HCOptions?)
    fun getOptions(): HCOptions?
    fun clear()
}
