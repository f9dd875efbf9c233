/*
 * Gathers the library's stores, API client, socket and message converter behind one object that
 * the rest of the library calls, and also serves stored draft texts as a DraftTextProvider. Most
 * methods forward to a single store or API call. The larger ones combine several: updateUser sends
 * the customer data, and applyCustomerResponse then writes the returned user, device id and
 * blocked flag into the customer, storage and memory stores. loadSettings fetches the application
 * and spreads its flags, pre-chat fields, agents and display mode across the settings and memory
 * stores. Many calls depend on earlier state: credentials must be stored (switchApplication)
 * before loadSettings can succeed or connectSocket and loadConversations can use an app id, and a
 * device id of -1 means there is no session.
 */
package com.synevik.library

import androidx.lifecycle.LiveData
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.ui.screens.main.ChatsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class Repository(
    private val remoteRepository: ApiClient,
    private val domainRepository: ConnectionSettings,
    private val secureRepository: SecureStore,
    private val customerRepository: ClientStore,
    private val settingsRepository: SettingsStore,
    private val storageRepository: StorageRepository,
    private val advancedSettingsRepository: AdvancedStore,
    @JvmField val socketRepository: SocketRepository,
    private val memoryRepository: MemoryStore,
    private val messageItemMapper: MessageConverter,
) : DraftTextProvider {

    // region Flags
    fun isSoundOn(): Boolean = settingsRepository.isSoundOn()

    fun isPrivacyAccepted(): Boolean = memoryRepository.privacyAccepted

    fun isNotificationsOn(): Boolean = memoryRepository.notificationsOn

    fun isChatVisible(): Boolean = memoryRepository.chatVisible

    /**
     * A customer counts as identified only when a user id is stored and the device id is not the
     * -1 marker; hasSession checks the device id alone.
     */
    fun isCustomerIdentified(): Boolean = customerRepository.getUserId() != null
        && customerRepository.getDeviceId() != -1

    fun isTyping(): Boolean = memoryRepository.typing

    fun hasSession(): Boolean = customerRepository.getDeviceId() != -1

    fun isAutoAssign(): Boolean = memoryRepository.autoAssign

    fun isAppEnabled(): Boolean = settingsRepository.isAppEnabled()

    fun isGdprRequired(): Boolean = memoryRepository.gdprRequired
    // endregion

    fun connectSocket() {
        val domainName = domainRepository.getDomain()
        // Without stored credentials, the socket is connected with id -1.
        val id = secureRepository.getCredentials()?.id ?: -1
        socketRepository.connect(domainName, id)
    }

    fun authorizeSocket() {
        val token = secureRepository.getAccessToken()?.token
        val sessionId = customerRepository.getUserId() ?: -1

        // The token and session id are set before verifyToken so that it uses them; a missing
        // token is passed as null and a missing user id as -1.
        with(socketRepository) {
            setToken(token)
            setSessionId(sessionId)
            verifyToken()
        }
    }

    suspend fun requestWithParams(url: String, params: Map<String, Any>): String {
        // The url argument goes out as the event name, with params as its attributes, for the
        // current device id.
        return remoteRepository.sendCustomerEvent(
            id = customerRepository.getDeviceId(),
            eventName = url,
            eventAttributes = params
        )
    }

    suspend fun loadTopicWithId(id: Int, value: Int) {
        remoteRepository.loadMessages(id, value, 1)
    }

    suspend fun loadConversations(): List<TitledItem> {
        // Without credentials, an empty list is returned and no request is sent.
        val chatId = secureRepository.getCredentials()
            ?.id ?: return emptyList()

        val result = remoteRepository.loadDepartments(
            id = chatId
        )

        // The auto-assign flag picks the online department list; otherwise the offline list is
        // used.
        val data = if (isAutoAssign()) {
            result.online
        } else {
            result.offline
        }

        return data.map { TitledItem(it.id, it.name) }
    }

    suspend fun syncIfNeeded() {
        // connectOrReset runs first. logout is sent only when a non-blank domain is stored, and
        // the domain is reset on Dispatchers.Default whether or not logout ran or succeeded.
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
     * The text of the chat's stored draft. It is null when there is no draft.
     */
    override suspend fun loadDraftText(chatId: Int): String? {
        return storageRepository.loadDraft(
            chatId = chatId
        )?.text
    }

    fun getOptions(): HCOptions {
        // Stored options take precedence; when none are stored, the defaults from
        // HCOptions.createDefault() are used.
        return settingsRepository.getOptions()
            ?: HCOptions.createDefault()
    }

    fun getUserModel(): HcUserModel? {
        return customerRepository.getUser()?.let(::HcUserModel)
    }

    fun getPreChatFields(): List<FormField> {
        val fields = memoryRepository.visibleItems

        val formSettings = this.getOptions().preChatFormSettings

        val data = formSettings?.data
            ?.toList()
            ?: emptyList()

        // Visible items come first, then the form's own items, and distinctBy keeps the first
        // field for each value. For example, visible [a, b] and form [b, c] give [a, b, c], with b
        // taken from the visible items.
        val list = (fields + data)
            .distinctBy { it.value }
            .toMutableList()

        // the GDPR checkbox goes last when the GDPR condition asks for it
        val gdprCondition = getGdprCondition()
        // A null condition, or isValidFor returning false, adds no checkbox.
        if (gdprCondition?.isValidFor(isAutoAssign()) == true) {
            val item = FormField(
                type = FormField.FieldType.GDPR_CHECKBOX,
                required = true,
            ).apply {
                // The checkbox label is the condition's value.
                label = gdprCondition?.value
            }

            list += item
        }

        return list
    }

    fun getVisibleFields(): List<FormField> {
        return memoryRepository.visibleItems.filter {
            // Only fields whose type is a title or picker are kept.
            it.type.isTitleOrPicker()
        }
    }

    /**
     * These getters hand out the underlying stores so callers can use them directly.
     */
    fun getStorageRepository(): StorageRepository = storageRepository

    fun getRemoteRepository() : ApiClient = remoteRepository

    fun getCustomerRepository(): ClientStore = customerRepository

    fun getSettingsRepository(): SettingsStore {
        return settingsRepository
    }

    fun getAdvancedSettingsRepository(): AdvancedStore {
        return advancedSettingsRepository
    }

    fun getMemoryRepository(): MemoryStore {
        return memoryRepository
    }

    fun getSocketRepository(): SocketRepository {
        return socketRepository
    }

    fun getDomainRepository(): ConnectionSettings = domainRepository

    fun getCurrentUser(): HCUser? {
        return customerRepository.getUser()
    }

    fun getMessageItemMapper(): MessageConverter {
        return messageItemMapper
    }

    fun isChatEnabled(): Boolean = settingsRepository.isChatEnabled()

    fun getSecureRepository(): SecureStore {
        return secureRepository
    }

    fun getGdprCondition(): ConditionalInput? = memoryRepository.conditionalInput

    fun getDraftLiveData(): LiveData<DraftMessage>? = storageRepository.observeDrafts()

    fun getCredentials(): Credentials? = secureRepository.getCredentials()

    /**
     * Any negative device id, including the -1 marker, becomes null.
     */
    suspend fun getSessionId(): Int? = customerRepository.getDeviceId().takeIf { it >= 0 }

    /**
     * The user id in the request is bound to the device on first use: when no id is stored, secure
     * data is cleared and the new id is saved. A different id from the stored one throws before
     * any request is sent.
     */
    suspend fun updateUser(user: NDeviceRequest, cached: Boolean): HCUser? {
        val id = user.data?.relationships?.customer?.getData()?.attributes?.userId
        val custId = customerRepository.getUserModelId()

        if (custId.isNullOrBlank()) {
            secureRepository.clear()
            customerRepository.setUserModelId(id)
        } else if (custId != id) {
            error("Forbidden to update the user_id field. Call logout first")
        }

        val data = try {
            // An identified customer with cached false gets an update of the existing device;
            // every other case registers the device anew.
            if (isCustomerIdentified() && !cached) {
                remoteRepository.updateUser(
                    id = customerRepository.getDeviceId(),
                    data = user
                )
            } else {
                remoteRepository.registerDevice(user)
            }
        } catch (throwable: Exception) {
            // On failure, the stored user-model id is cleared, so the next call binds again. An
            // exception without a message is replaced by one that names the request.
            customerRepository.clearUserModelId()
            throw if (throwable.message == null) {
                IllegalStateException("Can't update user: $user")
            } else {
                throwable
            }
        }

        return applyCustomerResponse(data)
    }

    private fun applyCustomerResponse(response: NDeviceResponse): HCUser? {
        // The user is taken from the first included item of type "customers", and its numeric id
        // is copied into serverId.
        val item = response.included.firstOrNull { it.type == "customers" }
        val user = item?.attributes?.also { it.serverId = item.numericId }

        // A missing user is logged, but the null is still passed on to saveUser and
        // setUserModelId.
        if (user == null) {
            Logger.error("HCLog", "Can't update user. The userData is null")
        }

        customerRepository.saveUser(user)
        customerRepository.setUserModelId(user?.userId)
        customerRepository.setDeviceId(response.data.id)
        // The user id is written only when none is stored, so an existing one is kept.
        if (customerRepository.getUserId() == null) {
            customerRepository.setUserId(item?.numericId)
        }

        customerRepository.getUserId()?.let { storageRepository.setCustomerId(it) }

        // blocked is true only when the returned user says so; a null user gives false.
        memoryRepository.blocked = user?.blocked == true
        return user
    }

    fun getTeamName() : String = memoryRepository.displayName

    suspend fun loadSettings(forceRefresh: Boolean) {
        // Without credentials, this throws before anything is loaded.
        val appId = secureRepository.getCredentials()?.id
            ?: throw IllegalStateException("Application id not found")

        // the cached copy is used unless a refresh is forced; a missing one is loaded from the server
        val settings = (if (!forceRefresh) {
            settingsRepository.getApplication(appId)
        } else {
            remoteRepository.getApplication(appId)
        }) ?: remoteRepository.getApplication(appId)

        val itemMapper = AgentMapper()
        // items is null when the agents are absent, and the stored agents then stay untouched. On
        // duplicate ids, toMap keeps the last entry.
        val items = settings.getAgents()?.values
            ?.map { it.id to itemMapper.toAgent(it) }
            ?.toMap()

        settingsRepository.setEndChatAllowed(settings.isEndChatAllowed)
        settingsRepository.setAttachmentsEnabled(settings.isAttachmentsAllowed)
        settingsRepository.setAppEnabled(settings.isEnabled())

        // The stored flag is the inverse of the application's branding-enabled value.
        memoryRepository.brandingDisabled = settings.isBrandingEnabled.not()
        memoryRepository.waitingMessage = settings.isWaitingMessageEnabled

        val groupMapper = PreChatFieldsConverter()
        val primary = settings.getPreChatSettings(true)
        val secondary = settings.getPreChatSettings(false)

        // The online group (true) and the offline group (false) are each cleared when disabled, or
        // replaced with freshly mapped fields when enabled.
        if (!primary.isEnabled) {
            memoryRepository.clearOnlineFields()
        } else {
            memoryRepository.replaceOnlineFields(groupMapper.mapItems(primary.settings))
        }

        if (!secondary.isEnabled) {
            memoryRepository.clearOfflineFields()
        } else {
            memoryRepository.replaceOfflineFields(groupMapper.mapItems(secondary.settings))
        }

        // The GDPR condition is updated only when at least one form is enabled; otherwise the
        // previous condition stays.
        if (primary.isEnabled || secondary.isEnabled) {
            memoryRepository.conditionalInput = settings.gdprCondition
        }
        memoryRepository.onlinePreChatEnabled = primary.isEnabled
        memoryRepository.offlinePreChatEnabled = secondary.isEnabled

        // a display mode from the debug flags wins over the server one
        memoryRepository.viewMode = (
            if (getChatViewType() != -1) {
                // A getChatViewType value of -1 means no override, and the server's tabsOption and
                // showDefault are used.
                ChatsViewModel.DisplayMode.fromDisplayMode(getChatViewType(), getDefaultViewType())
            } else {
                ChatsViewModel.DisplayMode.fromDisplayMode(settings.tabsOption, settings.showDefault)
            }
        )

        // Missing chat-visible or team-online values count as true.
        setChatVisible(settings.getChatVisible() ?: true)
        setOnlineStatus(settings.getTeamOnline() ?: true)

        if (items != null) {
            memoryRepository.putAgents(items)
        }

        // The application is saved under appId only after its values have been applied;
        // getDebugSettings reads it back by that id.
        settingsRepository.saveApplication(appId, settings)

        // When the attributes are missing, the team name becomes an empty string.
        memoryRepository.displayName = settings.getData()?.getAttributes()?.displayName ?: ""
    }

    suspend fun syncChats() {
        // Only identified customers are checked. One chat (page 0, size 1) is loaded just to learn
        // whether any exists.
        if (!isCustomerIdentified()) return

        val chats = loadMessages(page = 0, pageSize = 1)
        setHasChats(chats.isNotEmpty())
    }

    suspend fun restoreSession() {
        // A negative device id means no session, so no logout request is sent.
        if (customerRepository.getDeviceId() < 0) return
        remoteRepository.logout()
    }

    fun connectOrReset() {
        socketRepository.connectOrReset()
    }

    /**
     * This method and the next five each forward the id to a single auto- or manual-message call
     * of the API client, and return nothing from it.
     */
    suspend fun markOnline(id: Int) {
        remoteRepository.setAutoMessageClicked(id)
    }

    suspend fun deleteMessage(id: Int) {
        remoteRepository.openAutoMessage(id)
    }

    suspend fun archiveMessage(id: Int) {
        remoteRepository.setAutoMessageReplied(id)
    }

    suspend fun updateStatus(id: Int) {
        remoteRepository.setManualMessageClicked(id)
    }

    suspend fun requestChatUpdate(chatId: Int) {
        remoteRepository.openManualMessage(chatId)
    }

    suspend fun sendChatUpdate(chatId: Int) {
        remoteRepository.setManualMessageReplied(chatId)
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
        // Passes true to clearStorage, whereas switchApplication passes false.
        customerRepository.clearStorage(true)
    }

    suspend fun loadChatDetails(chatId: Int): ChatItem {
        val chat = remoteRepository.getChat(chatId)
        val rating = storageRepository.loadRating(chatId)
        // A missing chat in the response is replaced by an empty ChatModel with this id, and the
        // rating comes from local storage, not from the server.
        val details = ChatItemMapper(this, messageItemMapper).toMessage(chat.chat ?: ChatModel(chatId = chatId))
        details.rating = rating?.type
        return details
    }

    suspend fun loadArticle(id: Int): ArticleInfo {
        // The rating is the one stored when the customer rated the article.
        return remoteRepository.getKbArticle(id).apply { rating = storageRepository.loadRating(id)?.type }
    }

    suspend fun loadItems(): List<KbCollection> {
        val topics = remoteRepository.getKbCategories()
        return CategoryMapper().mapCategories(topics)
    }

    fun setOnlineStatus(visible: Boolean) {
        memoryRepository.teamOnline = visible
    }

    fun setChatVisible(visible: Boolean) {
        memoryRepository.chatVisible = visible
    }

    fun setHasChats(hasChats: Boolean) {
        memoryRepository.hasChats = hasChats
    }

    suspend fun switchApplication(credentials: Credentials) {
        val current = secureRepository.getCredentials()
        // Equal credentials leave everything as it is. Otherwise the settings and the customer are
        // cleared before the new credentials and domain are stored.
        if (current == credentials) return
        if (current != credentials) {
            settingsRepository.clear()
            customerRepository.clearStorage(false)
            // The previous organization, or null when there was none, goes to setChannel before
            // the new credentials replace it.
            secureRepository.setChannel(current?.organization)
        }

        secureRepository.setCredentials(credentials)
        domainRepository.setDomain(credentials.organization)
    }

    suspend fun markChatsRead(chatId: Int, markRead: Boolean) {
        remoteRepository.setChatActive(
            id = chatId,
            isActive = markRead,
        )
    }

    /** The application's attributes as last loaded; its API code is the in-chat debug code. */
    fun getDebugSettings(): AppAttributes? =
        secureRepository.getCredentials()?.let { settingsRepository.getApplication(it.id) }?.getData()?.getAttributes()

    suspend fun readChat(chatId: Int, isBroadcast: Boolean) {
        remoteRepository.readChat(chatId, isBroadcast)
    }

    /** Replaces the text of the customer's latest message in [chatId]. */
    suspend fun editMessage(chatId: Int, text: String?) {
        // Only the first 100 messages are searched; if the customer has no message among them,
        // nothing is updated.
        val params = hashMapOf<String, Any>("limit" to 100, "offset" to 0)
        // Pages come newest first.
        val last = remoteRepository.getChatMessages(chatId, params).messages.firstOrNull { it.from == "customer" } ?: return
        remoteRepository.updateMessage(chatId, last.id, UpdateMessageRequest(last.id, text, text, null, text))
    }

    /** When the message [id] of the last open chat was sent and read. */
    suspend fun loadMessageDetails(id: Int): ChatMessage.MessageDetails {
        // Empty details are returned when there is no last chat, or when the id is not among that
        // chat's first 100 messages.
        val chatId = customerRepository.getLastChat() ?: return ChatMessage.MessageDetails()
        val params = hashMapOf<String, Any>("limit" to 100, "offset" to 0)
        val message = remoteRepository.getChatMessages(chatId, params).messages.firstOrNull { it.id == id }
            ?: return ChatMessage.MessageDetails()
        // The read time is updatedAt, and it is given only when the message is read; otherwise it
        // is null.
        return ChatMessage.MessageDetails(message.createdAt.value, message.updatedAt?.value.takeIf { message.read })
    }

    /** Rates the knowledge-base article [articleId] and keeps the rating on the device. */
    suspend fun rateArticle(articleId: Int, mark: Int) {
        val response = remoteRepository.rateKbArticle(articleId, mark)
        // The rating stored is the one converted from the server's response, not the mark passed
        // in.
        storageRepository.saveRating(RatingHistoryMapper().convert(response.data))
    }

    fun trackEvent(event: String, value: Int) {
        socketRepository.trackEvent(event, value)
    }

    suspend fun saveOptions(options: HCOptions) {
        settingsRepository.saveOptions(
            options = options
        )
    }

    fun setCustomField(tag: String) {
        customerRepository.setChatScreen(tag)
    }

    suspend fun fetchChatHistory(id: Int, broadcast: Boolean): ChatItem {
        val result = if (!broadcast) {
            remoteRepository.getChat(id)
        } else {
            remoteRepository.getBroadcastChat(id)
        }

        return ChatItemMapper(this, messageItemMapper).toMessage(
            result.chat ?: ChatModel(chatId = id)
        )
    }

    fun setChatActive(userId: Int, isActive: Boolean) {
        customerRepository.setLastChat(userId)
        customerRepository.setLastChatBroadcast(isActive)
    }

    suspend fun loadMessages(
        chatId: Int,
        pageSize: Int,
        page: Int,
        lastMessageDate: Long?,
        isBroadcast: Boolean,
    ): MessageBatch {
        val params = HashMap<String, Any>()

        // With a date, paging uses before and ignores page. Otherwise offset is page * pageSize;
        // for example, page 2 with size 20 gives offset 40.
        if (lastMessageDate == null) {
            params["limit"] = pageSize
            params["offset"] = page * pageSize
        } else {
            params["before"] = lastMessageDate
        }

        val result = if (isBroadcast) {
            remoteRepository.getBroadcastChatMessages(chatId, params)
        } else {
            remoteRepository.getChatMessages(chatId, params)
        }

        return MessageBatch(
            messages = result.messages.map { messageItemMapper.convert(it) },
            hasMore = result.messages.size >= pageSize
        )
    }

    /**
     * Only non-null fields are applied. disableEndChatOption and androidWaitingMessage are
     * inverted before they are stored.
     */
    fun applySettings(settings: SApplicationSettings) {
        settings.displayName?.let { memoryRepository.displayName = it }

        settings.allowFileAttachment?.let { settingsRepository.setAttachmentsEnabled(it) }

        settings.whiteLabel?.let { memoryRepository.brandingDisabled = it }

        settings.disableEndChatOption?.let { settingsRepository.setEndChatAllowed(!it) }

        settings.androidWaitingMessage?.let { memoryRepository.waitingMessage = it.not() }
    }

    fun getDisplayMode() : ChatsViewModel.DisplayMode {
        return memoryRepository.viewMode
    }

    /** Ends the chat [chatId] on the server. */
    suspend fun closeChat(chatId: Int) {
        remoteRepository.updateChatStatus(chatId)
    }

    suspend fun updateChatRating(chatId: Int, rating: Int): Boolean {
        // The rating is kept locally only after the server call returns. Any exception gives false
        // and stores nothing. The record uses chatId as both its id and its article.
        return try {
            remoteRepository.updateChatRating(
                id = chatId,
                rating = rating
            )
            storageRepository.saveRating(RatingHistory(id = chatId, article = chatId, type = rating))
            true
        } catch (throwable: Exception) {
            false
        }
    }

    fun getUserById(userId: Int) : HcUserModel? {
        return memoryRepository.getAgent(userId)
    }

    fun getUserIdOrNull() : String? = customerRepository.getUserModelId()

    suspend fun searchArticles(query: String): List<KbListItem> {
        val mapper = SearchItemsLoader()
        val result = remoteRepository.searchKbArticles(
            searchQuery = query
        )
        return mapper.loadItems(result)
    }

    suspend fun loadMessages(
        page: Int,
        pageSize: Int = 100,
        teamId: Int = -1,
        searchQuery: String? = null,
        sortColumn: String = "unread",
    ): List<ChatItem> {
        // Defaults are 100 per page, ordered by unread. searchQuery is added only when it is
        // non-blank, and assignee only when teamId is positive, so the default -1 sends no
        // assignee.
        val params = HashMap<String, Any>()
        params["limit"] = pageSize
        params["offset"] = page * pageSize
        params["orderBy"] = sortColumn
        if (!searchQuery.isNullOrBlank()) params["searchQuery"] = searchQuery
        if (teamId > 0) params["assignee"] = teamId

        val result = remoteRepository.searchChats(params)
        return result.map { ChatItemMapper(this, messageItemMapper).toMessage(it) }
    }

    suspend fun loadDepartments(id: Int) {
        // The loaded departments are not returned or stored here.
        remoteRepository.loadDepartments(id)
    }

    suspend fun loadCustomerDetails(chatId: Int): ChatItem {
        // Delegates to loadChatDetails, so the result includes the locally stored rating.
        return loadChatDetails(chatId)
    }

    companion object
}
