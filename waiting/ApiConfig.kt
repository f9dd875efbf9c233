package com.synevik.library

import androidx.lifecycle.LiveData
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.ui.screens.main.ChatsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ApiConfig(
    private val remoteRepository: ApiClient,
    private val domainRepository: ConnectionSettings,
    private val secureRepository: ChatController2,
    private val customerRepository: ClientStore,
    private val settingsRepository: AdvancedStore2,
    private val storageRepository: RepositoryImpl,
    private val advancedSettingsRepository: AdvancedStore,
    val socketRepository: SocketRepository,
    private val memoryRepository: FallbackLogger,
    private val messageItemMapper: MessageConverter,
) : SessionKeyProvider {

    // region Flags
    fun isSoundOn(): Boolean = DebugFlags.flagFour
        ?: settingsRepository.soundOn

    fun isPrivacyAccepted(): Boolean = memoryRepository.privacyAccepted

    fun isNotificationsOn(): Boolean = memoryRepository.notificationsOn

    fun isChatVisible(): Boolean = memoryRepository.chatVisible

    /**
     * Both a customer id and a session id other than -1 are required. -1 marks a missing session.
     */
    fun isCustomerIdentified(): Boolean = customerRepository.customerId != null
        && customerRepository.sessionId != -1

    fun isTyping(): Boolean = memoryRepository.typing

    fun hasSession(): Boolean = customerRepository.hasSession()

    fun isAutoAssign(): Boolean = memoryRepository.autoAssign

    fun isAppEnabled(): Boolean = settingsRepository.appEnabled

    fun isGdprRequired(): Boolean = memoryRepository.gdprRequired
    // endregion

    fun connectSocket() {
        val domainName = domainRepository.getDomain()
        // -1 is passed when no credentials are stored, so connect is still called.
        val id = secureRepository.currentUser?.id ?: -1
        socketRepository.connect(domainName, id)
    }

    fun authorizeSocket() {
        val token = secureRepository.token?.token
        // Falls back to -1 without a customer id. The token may be null.
        val sessionId = customerRepository.customerId ?: -1

        // Token and session id are set before verifyToken runs.
        with(socketRepository) {
            setToken(token)
            setSessionId(sessionId)
            verifyToken()
        }
    }

    suspend fun requestWithParams(url: String, params: Map<String, Any>): String {
        return remoteRepository.requestWithParams(
            sessionId = customerRepository.sessionId,
            url = url,
            params = params
        )
    }

    suspend fun loadTopicWithId(id: Int, value: Int) {
        remoteRepository.loadTopic(id, value)
    }

    suspend fun loadConversations(): List<TitledItem> {
        // Without current credentials no request is made and the list is empty.
        val chatId = secureRepository.currentUser
            ?.id ?: return emptyList()

        val result = remoteRepository.getDepartments(
            userId = chatId
        )

        // Auto-assign shows the online departments, and otherwise the offline ones are shown.
        val data = if (isAutoAssign()) {
            result.onlineDepartments
        } else {
            result.offlineDepartments
        }

        return ItemMapper().mapItems(data)
    }

    /**
     * connectOrReset runs first. Logout is requested only when a non-blank domain is stored. Any
     * Exception from it is dropped, and the domain is reset on Dispatchers.Default in every case.
     */
    suspend fun syncIfNeeded() {
        connectOrReset()
        try {
            val key = domainRepository.getDomain()

            if (!key.isNullOrBlank()) {
                remoteRepository.logout()
            }
        } catch (throwable: Exception) {
            // failures are ignored, the local state is reset below in any case
        } finally {
            withContext(context = Dispatchers.Default) {
                domainRepository.reset()
            }
        }
    }

    /**
     * The session key for a chat is the text of its stored draft. It is null when there is no
     * draft.
     */
    override suspend fun getSessionKey(chatId: Int): String? {
        return storageRepository.getDraft(
            chatId = chatId
        )?.text
    }

    fun getOptions(): HCOptions {
        return settingsRepository.options
            ?: HCOptions.obtain()
    }

    fun getUserModel(): ChatModel? {
        return customerRepository.user?.let(::ChatModel)
    }

    fun getPreChatFields(): List<FormField> {
        val fields = memoryRepository.preChatFields

        val formSettings = this.getOptions().preChatFormSettings

        val data = formSettings?.data
            ?.toList()
            ?: emptyList()

        // Stored pre-chat fields come before the ones from the options. distinctBy keeps the first
        // item per value, so a stored field wins over an option field with the same value.
        val list = (fields + data)
            .distinctBy { it.value }
            .toMutableList()

        // the GDPR checkbox goes last when the screen state asks for it
        val screenState = getScreenState()
        // A null screen state, or isGdprChecked returning false, adds no checkbox.
        if (screenState?.isGdprChecked(isAutoAssign()) == true) {
            val item = FormField(
                type = FormField.FieldType.GDPR_CHECKBOX,
                isValid = true,
            ).apply {
                label = screenState?.label
            }

            list += item
        }

        return list
    }

    fun getVisibleFields(): List<FormField> {
        return memoryRepository.preChatFields.filter {
            it.kind.isTitleOrPicker()
        }
    }

    fun getStorageRepository(): RepositoryImpl = storageRepository

    fun getRemoteRepository() : ApiClient = remoteRepository

    fun getCustomerRepository(): ClientStore = customerRepository

    fun getSettingsRepository(): AdvancedStore2 {
        return settingsRepository
    }

    fun getAdvancedSettingsRepository(): AdvancedStore {
        return advancedSettingsRepository
    }

    fun getMemoryRepository(): FallbackLogger {
        return memoryRepository
    }

    fun getSocketRepository(): SocketRepository {
        return socketRepository
    }

    fun getDomainRepository(): ConnectionSettings = domainRepository

    fun getCurrentUser(): HCUser? {
        return customerRepository.user
    }

    fun getMessageItemMapper(): MessageConverter {
        return messageItemMapper
    }

    /**
     * A non-null debug flag overrides the stored value. isSoundOn follows the same rule.
     */
    fun isChatEnabled(): Boolean = DebugFlags.flagOne
        ?: settingsRepository.chatEnabled

    fun getSecureRepository(): ChatController2 {
        return secureRepository
    }

    fun getScreenState(): HcScreenState? = memoryRepository.screenState

    fun getDraftLiveData(): LiveData<DraftMessage> = storageRepository.drafts

    fun getCredentials(): Credentials? = secureRepository.currentUser

    suspend fun getSessionId(): Int? = remoteRepository.sessionId

    /**
     * The user_id can be set only once. When none is stored, the secure repository is cleared and
     * the new id is kept. A different id from the stored one throws IllegalStateException, and the
     * same id passes through.
     */
    suspend fun updateUser(user: KbData, cached: Boolean): HCUser? {
        val id = user.userId
        val custId = customerRepository.userId

        if (custId.isNullOrBlank()) {
            secureRepository.clear()
            customerRepository.userId = id
        } else if (custId != id) {
            error("Forbidden to update the user_id field. Call logout first")
        }

        val data = try {
            // Identified customers get the session-scoped update unless cached is true. Every
            // other case uses the plain update.
            if (isCustomerIdentified() && !cached) {
                remoteRepository.updateUser(
                    sessionId = customerRepository.sessionId,
                    user = user
                )
            } else {
                remoteRepository.updateUser(user)
            }
        } catch (throwable: Exception) {
            // On any failure the stored user id is cleared, so a later call may set an id again.
            // An exception without a message is replaced by an IllegalStateException naming the
            // user, and others are rethrown unchanged.
            customerRepository.clearUserId()
            throw if (throwable.message == null) {
                IllegalStateException("Can't update user: $user")
            } else {
                throwable
            }
        }

        return applyCustomerResponse(data)
    }

    private fun applyCustomerResponse(response: CustomerResponse): HCUser? {
        // Only the first item of type "customers" is used, and its id is copied into the user's
        // serverId.
        val item = response.items.firstOrNull { it.type == "customers" }
        val user = item?.attributes?.also { it.serverId = item.id }

        // A missing user is only logged. User and userId are still overwritten with null, and the
        // meta data is still applied.
        if (user == null) {
            HcLogger.error("HCLog", "Can't update user. The userData is null")
        }

        val repository = customerRepository
        repository.user = user
        repository.userId = user?.userId
        repository.updateMeta(response.meta.data)
        // The customer id is taken from the first response that has one. Later responses never
        // replace it.
        if (repository.customerId == null) {
            repository.customerId = item?.id
        }

        customerRepository.customerId?.let { storageRepository.setCustomerId(it) }

        memoryRepository.blocked = user?.blocked == true
        return user
    }

    fun getSessionToken() : String = memoryRepository.sessionToken

    /**
     * Without current credentials this throws IllegalStateException before anything is read or
     * written.
     */
    suspend fun loadSettings(forceRefresh: Boolean) {
        val appId = secureRepository.currentUser?.id
            ?: throw IllegalStateException("Application id not found")

        // the cached copy is used unless a refresh is forced; a missing one is loaded from the server
        val settings = (if (!forceRefresh) {
            settingsRepository.getCachedSettings(appId)
        } else {
            remoteRepository.getSettings(appId)
        }) ?: remoteRepository.getSettings(appId)

        val itemMapper = SettingsItemMapper()
        // items is null when the content or its items are absent, and the stored settings items
        // then stay untouched. On duplicate ids, toMap keeps the last entry.
        val items = settings.content?.items?.values
            ?.map { it.id to itemMapper.map(it) }
            ?.toMap()

        val settingsRepo = settingsRepository
        settingsRepo.endChatAllowed = settings.endChatAllowed
        settingsRepo.allowAttachments = settings.allowFileAttachment
        settingsRepo.appEnabled = settings.enabled

        val memory = memoryRepository
        memory.brandingDisabled = settings.brandingDisabled
        memory.waitingMessage = settings.waitingMessage

        val groupMapper = GroupItemsMapper()
        val primary = settings.getGroup(true)
        val secondary = settings.getGroup(false)

        if (!primary.isEnabled) {
            memory.clearPrimaryItems()
        } else {
            memory.primaryItems = groupMapper.map(primary.items)
        }

        if (!secondary.isEnabled) {
            memory.clearSecondaryItems()
        } else {
            memory.secondaryItems = groupMapper.map(secondary.items)
        }

        // Groups info is written only when at least one group is enabled. Otherwise the earlier
        // value remains.
        if (primary.isEnabled || secondary.isEnabled) {
            memory.groupsInfo = settings.groupsInfo
        }
        memory.primaryEnabled = primary.isEnabled
        memory.secondaryEnabled = secondary.isEnabled

        // a display mode from the debug flags wins over the server one
        memory.setDisplayMode(
            if (getChatViewType() != -1) {
                ChatsViewModel.DisplayMode.create(getChatViewType(), getDefaultViewType())
            } else {
                ChatsViewModel.DisplayMode.create(settings.displayMode, settings.displayModeVariant)
            }
        )

        // A missing visibility or online status counts as true.
        setChatVisible(settings.chatVisible ?: true)
        setOnlineStatus(settings.onlineStatus ?: true)

        if (items != null) {
            memoryRepository.settingsItems = items
        }

        settingsRepository.saveSettings(appId, settings)

        // A missing name is stored as an empty string.
        memoryRepository.displayName = settings.details?.info?.name ?: ""
    }

    suspend fun syncChats() {
        // Only one chat is requested, and only to learn whether the customer has any at all.
        if (!isCustomerIdentified()) return

        val chats = loadMessages(page = 0, pageSize = 1)
        setHasChats(chats.isNotEmpty())
    }

    suspend fun restoreSession() {
        // A negative session id means there is no session to restore, so no request is made.
        if (customerRepository.sessionId < 0) return
        remoteRepository.restoreSession()
    }

    fun connectOrReset() {
        socketRepository.connectOrReset()
    }

    suspend fun markOnline(id: Int) {
        remoteRepository.markOnline(chatId = id)
    }

    suspend fun deleteMessage(id: Int) {
        remoteRepository.deleteMessage(messageId = id)
    }

    suspend fun archiveMessage(id: Int) {
        remoteRepository.archiveMessage(topicId = id)
    }

    suspend fun updateStatus(id: Int) {
        remoteRepository.updateStatus(state = id)
    }

    suspend fun requestChatUpdate(chatId: Int) {
        remoteRepository.requestChatUpdate(chatId)
    }

    suspend fun sendChatUpdate(chatId: Int) {
        remoteRepository.sendChatUpdate(chatId)
    }

    suspend fun deleteDraft(chatId: Int) {
        storageRepository.deleteDraft(chatId)
    }

    suspend fun saveDraft(chatId: Int, text: String) {
        storageRepository.saveDraft(chatId, text)
    }

    fun getChats() : List<ChatModel> {
        return memoryRepository.chats
    }

    fun logout() {
        customerRepository.clear()
    }

    suspend fun loadChatDetails(chatId: Int): ChatDetails {
        val chat = remoteRepository.getChatDetails(chatId)
        val rating = storageRepository.getChatRating(chatId)
        val details = ChatDetailsMapper().map(chat)
        // The rating stays null when none is stored locally for this chat.
        details.rating = rating?.value
        return details
    }

    suspend fun loadTopic(id: Int): TopicItem {
        val result = remoteRepository.getTopic(id)

        return TopicMapper().map(result)
    }

    suspend fun loadItems(): List<TopicItem> {
        val topics = remoteRepository.topics
        return ItemListConverter().mapItems(topics)
    }

    fun setOnlineStatus(visible: Boolean) {
        memoryRepository.online = visible
    }

    fun setChatVisible(visible: Boolean) {
        memoryRepository.chatVisible = visible
    }

    fun setHasChats(hasChats: Boolean) {
        memoryRepository.hasChats = hasChats
    }

    suspend fun switchApplication(credentials: Credentials) {
        val current = secureRepository.currentUser
        // Equal credentials leave everything as it is. Otherwise the settings are cleared and the
        // flag is raised before the new credentials and domain are stored.
        if (current == credentials) return
        if (current != credentials) {
            settingsRepository.clear()
            customerRepository.flag = true
            secureRepository.token = current?.domain
        }

        secureRepository.credentials = credentials
        domainRepository.setDomain(credentials.domain)
    }

    fun getRating() : Int? = customerRepository.rating

    suspend fun markChatsRead(chatId: Int, markRead: Boolean) {
        remoteRepository.setChatActive(
            id = chatId,
            cached = markRead,
        )
    }

    fun trackEvent(event: String, value: Int) {
        socketRepository.trackEvent(event, value)
    }

    suspend fun saveOptions(options: HCOptions) {
        settingsRepository.save(
            options = options
        )
    }

    fun setCustomField(tag: String) {
        customerRepository.tag = tag
    }

    suspend fun fetchChatHistory(id: Int, broadcast: Boolean): ChatItem {
        val result = if (!broadcast) {
            remoteRepository.getChatMessages(chatId = id)
        } else {
            remoteRepository.getBroadcastChat(chatId = id)
        }

        return ChatThreadMapper(this, messageItemMapper).toMessage(
            chat = result.chat
        )
    }

    fun setChatActive(userId: Int, isActive: Boolean) {
        customerRepository.chatUserId = userId
        customerRepository.customerFlag = isActive
    }

    suspend fun loadMessages(
        chatId: Int,
        pageSize: Int,
        page: Int,
        lastMessageDate: Long?,
        isBroadcast: Boolean,
    ): MessageBatch {
        val params = HashMap<String, Any>()

        // A known last message date switches paging from limit/offset to "before". For example,
        // page 2 with pageSize 20 sends offset 40.
        if (lastMessageDate == null) {
            params["limit"] = pageSize
            params["offset"] = page * pageSize
        } else {
            params["before"] = lastMessageDate
        }

        val result = if (!isBroadcast) {
            remoteRepository.getBroadcastChatMessages(chatId, params)
        } else {
            remoteRepository.getChatMessages(chatId, params)
        }

        return MessageListMapper(
            messageItemMapper = messageItemMapper
        ).map(
            messages = result.messages
        )
    }

    fun applySettings(settings: SApplicationSettings) {
        settings.displayName?.let { memoryRepository.setDisplayName(it) }

        settings.allowFileAttachment?.let { settingsRepository.setAllowAttachments(it) }

        settings.brandingDisabled?.let { memoryRepository.setBrandingDisabled(it) }

        // The server reports "disabled" while the store keeps "allowed", hence the inversion.
        // Every null field leaves its stored value unchanged.
        settings.endChatDisabled?.let { settingsRepository.setEndChatAllowed(!it) }

        settings.waitingMessage?.let { memoryRepository.setWaitingMessage(it.not()) }
    }

    fun getDisplayMode() : ChatsViewModel.DisplayMode {
        return memoryRepository.displayMode
    }

    suspend fun updateChatRating(chatId: Int, rating: Int): Boolean {
        // Any Exception turns into false. The rating is stored locally only after the server
        // accepted it, and -1 stands in for an unknown agent id.
        return try {
            val i = storageRepository.getAgentId(chatId)

            val response = remoteRepository.updateChatRating(
                chatId = chatId,
                rating = rating,
                agentId = i ?: -1
            )
            storageRepository.saveChatRating(ChatRatingMapper().map(response.data))
            true
        } catch (throwable: Exception) {
            false
        }
    }

    fun getUserById(userId: Int) : ChatModel? {
        return memoryRepository.getUserById(userId)
    }

    fun getUserIdOrNull() : String? = customerRepository.userIdOrNull

    suspend fun searchArticles(query: String): List<ArticleItem> {
        val mapper = ArticleItemMapper()
        val result = remoteRepository.searchArticles(
            value = query
        )
        return mapper.map(result)
    }

    suspend fun loadMessages(
        page: Int,
        pageSize: Int = 100,
        teamId: Int = -1,
        searchQuery: String? = null,
        sortColumn: String = "unread",
    ): List<ChatItem> {
        // For example, page 3 with the default size of 100 gives offset 300. searchQuery is sent
        // only when not blank, and assignee only for a positive teamId.
        val params = HashMap<String, Any>()
        params["limit"] = pageSize
        params["offset"] = page * pageSize
        params["orderBy"] = sortColumn
        if (!searchQuery.isNullOrBlank()) params["searchQuery"] = searchQuery
        if (teamId > 0) params["assignee"] = teamId

        val result = remoteRepository.searchChats(params)
        return ChatItemsLoader(this, messageItemMapper).loadItems(result)
    }

    suspend fun loadDepartments(id: Int) {
        remoteRepository.loadDepartments(id)
    }

    suspend fun loadCustomerDetails(chatId: Int): ChatState.ChatMessages {
        val result = remoteRepository.getCustomer(chatId)
        return ChatState.ChatMessages(chatId, result.details, result.status)
    }

    companion object
}
