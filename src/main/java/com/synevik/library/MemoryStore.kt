package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsViewModel

/**
 * The SDK's in-memory screen state: the application's settings as the screens use them (name,
 * pre-chat fields, agents, display mode) and the flags of the running session.
 */
internal interface MemoryStore {
    var chatVisible: Boolean
    var teamOnline: Boolean
    var chatOpen: Boolean
    var agentsOpen: Boolean
    var typing: Boolean
    var loading: Boolean
    var viewMode: ChatsViewModel.DisplayMode
    var searchQuery: String
    var onlinePreChatEnabled: Boolean
    var offlinePreChatEnabled: Boolean
    var displayName: String
    var brandingDisabled: Boolean
    var waitingMessage: Boolean
    var hasChats: Boolean
    var blocked: Boolean
    var privacyAccepted: Boolean
    var notificationsOn: Boolean
    var autoAssign: Boolean
    var gdprRequired: Boolean
    /**
     * The GDPR condition from the application settings. When it is null, the pre-chat form gets no
     * GDPR checkbox.
     */
    var conditionalInput: ConditionalInput?
    val chats: List<ChatModel>
    val agents: List<HcUserModel>
    val visibleItems: List<FormField>
    /**
     * Adds or replaces agents by id. Agents missing from the map are kept.
     */
    fun putAgents(agents: Map<Int, HcUserModel>)
    fun getAgent(id: Int): HcUserModel?
    fun clearOfflineFields()
    fun resetFlags()
    fun clearOnlineFields()
    fun replaceOnlineFields(items: List<FormField>)
    fun replaceOfflineFields(items: List<FormField>)
}
