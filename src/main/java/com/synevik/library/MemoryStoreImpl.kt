/*
 * Holds chat-screen state in memory: flags and settings, chats, agents keyed by id, and the online
 * and offline pre-chat fields. Agents are merged in and read back as a copy, while the field lists
 * are replaced in place.
 */
package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsViewModel

internal class MemoryStoreImpl : MemoryStore {

    /**
     * Keyed by agent id, so putting an agent whose id is already stored replaces the old entry.
     */
    private val agentsById = mutableMapOf<Int, HcUserModel>()
    override var chatVisible = true
    override var teamOnline = true
    override var chatOpen = false
    override var agentsOpen = false
    override var typing = false
    override var loading = false
    override var viewMode = ChatsViewModel.DisplayMode.CHAT_ONLY
    override var searchQuery = ""
    override var onlinePreChatEnabled = false
    override var offlinePreChatEnabled = false
    override var displayName = ""
    override var brandingDisabled = false
    override var waitingMessage = false
    override var hasChats = false
    override var blocked = false
    override var privacyAccepted = true
    override var notificationsOn = false
    /** New chats are assigned while the team is online, the flag the settings write. */
    override var autoAssign by ::teamOnline
    override var gdprRequired = false
    override var conditionalInput: ConditionalInput? = null
    override val chats = mutableListOf<ChatModel>()
    val onlineFields = mutableListOf<FormField>()
    val offlineFields = mutableListOf<FormField>()

    override val agents: List<HcUserModel>
        get() = agentsById.values.toList()

    /**
     * teamOnline picks the list, and the matching enabled flag can hide it. Hidden items are
     * kept, and the live list is returned rather than a copy.
     */
    override val visibleItems: List<FormField>
        get() = if (teamOnline) {
            if (onlinePreChatEnabled) onlineFields else emptyList()
        } else {
            if (offlinePreChatEnabled) offlineFields else emptyList()
        }

    override fun putAgents(agents: Map<Int, HcUserModel>) {
        // Merges rather than replaces, so agents missing from the argument stay stored.
        agentsById.putAll(agents)
    }

    override fun getAgent(id: Int): HcUserModel? {
        return agentsById[id]
    }

    override fun clearOfflineFields() {
        offlineFields.clear()
    }

    /**
     * Only agentsOpen and typing are reset; every other flag keeps its value.
     */
    override fun resetFlags() {
        agentsOpen = false
        typing = false
    }

    override fun clearOnlineFields() {
        onlineFields.clear()
    }

    override fun replaceOnlineFields(items: List<FormField>) {
        // Clearing and then adding keeps the same list object, so a visibleItems result taken
        // earlier sees the new items.
        onlineFields.clear()
        onlineFields.addAll(items)
    }

    override fun replaceOfflineFields(items: List<FormField>) {
        offlineFields.clear()
        offlineFields.addAll(items)
    }
}
