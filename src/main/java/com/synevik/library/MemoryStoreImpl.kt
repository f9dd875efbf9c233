package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsViewModel

internal class MemoryStoreImpl : MemoryStore {

    /**
     * Keyed by agent id, so each id holds at most one agent.
     */
    private val agentsById = mutableMapOf<Int, HcUserModel>()
    override var chatVisible = true
    override var chatModeEnabled = true
    override var chatOpen = false
    override var agentsOpen = false
    override var typing = false
    override var loading = false
    override var viewMode = ChatsViewModel.DisplayMode.CHAT_ONLY
    override var searchQuery = ""
    override var chatsEnabled = false
    override var agentsEnabled = false
    override var displayName = ""
    override var brandingDisabled = false
    override var waitingMessage = false
    override var hasChats = false
    override var blocked = false
    override var privacyAccepted = true
    override var notificationsOn = false
    /** New chats are assigned while the team is online, the flag the settings write. */
    override var autoAssign by ::chatModeEnabled
    override var gdprRequired = false
    override var conditionalInput: ConditionalInput? = null
    override val chats = mutableListOf<ChatModel>()
    val chatItems = mutableListOf<FormField>()
    val agentItems = mutableListOf<FormField>()

    /**
     * Returns a snapshot copy, so later putAgents calls do not change it.
     */
    override val agents: List<HcUserModel>
        get() = agentsById.values.toList()

    /**
     * chatModeEnabled picks the list, and the matching enabled flag can hide it. Hidden items are
     * kept, and the live list is returned rather than a copy.
     */
    override val visibleItems: List<FormField>
        get() = if (chatModeEnabled) {
            if (chatsEnabled) chatItems else emptyList()
        } else {
            if (agentsEnabled) agentItems else emptyList()
        }

    /**
     * Merges into the map: existing ids are replaced and the rest are kept.
     */
    override fun putAgents(agents: Map<Int, HcUserModel>) {
        agentsById.putAll(agents)
    }

    override fun getAgent(id: Int): HcUserModel? {
        return agentsById[id]
    }

    override fun clearAgentItems() {
        agentItems.clear()
    }

    /**
     * Only agentsOpen and typing are reset; the other flags keep their values.
     */
    override fun resetFlags() {
        agentsOpen = false
        typing = false
    }

    override fun clearChatItems() {
        chatItems.clear()
    }

    override fun replaceChatItems(items: List<FormField>) {
        chatItems.clear()
        chatItems.addAll(items)
    }

    override fun replaceAgentItems(items: List<FormField>) {
        agentItems.clear()
        agentItems.addAll(items)
    }
}
