/*
 * Drives one chat screen. It tracks which chat is open and loads that chat's info and pages of
 * messages from the repository. It sends text, files and bot answers through MessageSender and
 * turns socket events into LiveData that the screen observes. chatId and isNewChat are the state
 * most methods check. chatId stays -1 until onChatOpened opens an existing chat or onChatCreated
 * reports a new one, and both paths go through setChatId so MessageSender follows the same chat. A
 * message written before the user or pre-chat form is ready is parked under delayedMessageUuid and
 * released by updateUser.
 */
package com.synevik.library

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.gapps.library.api.VideoService
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.socket.SocketRepository
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

internal class ChatViewModel(
        context: Context,
        repository: Repository,
        private val videoService: VideoService,
        private val messagesSender: MessageSender,
        private val preChatHelper: PreChatHelper,
        private val messageMappers: MessageMappers
) : BaseChatViewModel(context, repository),
        MessageSender.MessageListener,
        SocketRepository.Listener,
        MessagesListener.DetachCallback {

    /**
     * Main-looper handler used only to delay and replace unread-count publishing (see
     * onUnreadCountChanged).
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Publishes whatever count was last stored with setCount, so when the runnable finally runs
     * only the latest value from a burst goes out.
     */
    private val timeoutRunnable = TimeoutRunnable { unreadCount ->
        publishUnreadCount(unreadCount)
    }

    /**
     * True when the memory repository held an online agent at the time loadChat ran.
     */
    private val hasChatLive = MutableLiveData<Boolean>()
    private val chatLive = MutableLiveData<ChatItem?>()
    private val userStatusLive = MutableLiveData<TypingState>()
    private val viewStateLive = MutableLiveData<HcScreenState>()
    /**
     * postMessagesState writes to the initial stream for offset 0 and to the next stream for any
     * other offset.
     */
    private val initialMessagesLive = ChatsLiveData<LoadingState<List<ChatMessage>>>()
    private val nextMessagesLive = ChatsLiveData<LoadingState<List<ChatMessage>>>()
    private val agentsLive = MutableLiveData<List<HcUserModel>>()
    private val messageStateLive = ChatsLiveData<MessageEvent>()
    private val readMessageIdsLive = MutableLiveData<List<Int>>()
    private val unreadCountLive = MutableLiveData<Int>()
    private val alertLive = MutableLiveData<HcScreenState>()
    private val titleLive = MutableLiveData<String?>()
    private val codeVerifiedLive = ChatsLiveData<Boolean>()
    private val messagesLive = MutableLiveData<MessagesState>()

    /**
     * Ids of agents who took part in the chat. They are replaced from chat history, grown by
     * onChatChanged and turned into user models by resolveAgents.
     */
    private val agentIds = mutableSetOf<Int>()
    private var draftText: String? = null
    private var onlineAgent: HcUserModel? = null
    private var chatInfo: ChatItem? = null
    private var chatAgent: HcUserModel? = null
    /**
     * handleMessageAction and onChatCreated skip it while it is null; onDetached sets it back to
     * null.
     */
    private var messagesListener: MessagesListener? = null
    /**
     * Digits typed so far toward the debug code; processDebugCode appends to it and clears it.
     */
    private var debugCode = StringBuilder()
    /**
     * Shared by onChatOpened and checkReadyForSend, so only one hint or pre-chat form alert is
     * posted per view model.
     */
    private var hasShownHint = false
    private var chatId: Int = -1
    /** The bot's question last shown, and the one the customer answered, by message id. */
    private var requestId: Int? = null
    private var answeredRequestId: Int? = null
    private var isBroadcast = false
    /**
     * Read once at construction, whereas isMessagingAllowed asks the repository each time.
     */
    private var isChatsEnabled = repository.isChatEnabled()
    private var isNewChat = true
    /**
     * Uuid of a message parked in MessageSender while the user or form was not ready. updateUser
     * sends it once a user has been stored.
     */
    private var delayedMessageUuid: String? = null
    /**
     * Keeps show and hide placeholder strictly alternating, each posted once in turn.
     */
    private var isPlaceholderShown = false
    private var isLoadingPage = false
    /**
     * Kept so the first page load can join it and have chat info before deciding whether the chat
     * is closed.
     */
    private var chatInfoJob: Job? = null

    /**
     * Listener registration and the first load happen at construction; release undoes the sender
     * and socket registrations.
     */
    init {
        messagesSender.addListener(this)
        loadChat()
    }

    /**
     * Only an identified customer gets the socket listener and an online-agent lookup. hasChatLive
     * is true when at least one agent in memory is online.
     */
    private fun loadChat() {
        if (repository.isCustomerIdentified()) {
            subscribeToSocket()
            launch {
                setOnlineAgent(repository.getMemoryRepository().agents.firstOrNull { it.isOnline })
                hasChatLive.value = getOnlineAgent() != null
            }
        }
    }

    /**
     * Shown only when both attachments and chat are enabled, and only once until hidePlaceholder
     * resets the flag.
     */
    private fun showPlaceholder() {
        if (!isPlaceholderShown && canSendMessages()) {
            viewStateLive.postValue(HcScreenState.SHOW_PLACEHOLDER)
            isPlaceholderShown = true
        }
    }

    /**
     * Replaces the set rather than merging into it; null just empties it.
     */
    fun setAgentIds(ids: Set<Int>?) {
        agentIds.clear()
        ids?.let { agentIds.addAll(it) }
    }

    /**
     * The count is stored apart from posting, so a setCount made before the delay ends changes the
     * value that gets published.
     */
    class TimeoutRunnable(private val onMessageOrTimeOut: (Int) -> Unit) : Runnable {
        private var count: Int = 0

        override fun run() = onMessageOrTimeOut(count)

        fun setCount(value: Int) {
            count = value
        }
    }

    private fun setOnlineStatus(isOnline: Boolean) {
        userStatusLive.value = if (isOnline)
            TypingState(PresenceStatus.ONLINE)
        else
            TypingState(PresenceStatus.OFFLINE)
    }

    /**
     * A negative id opens a new chat. Its id is reset to -1 before the agents list is refreshed,
     * so the online-agent fallback is used.
     */
    fun onChatOpened(id: Int, isBroadcast: Boolean) {
        isNewChat = id < 0
        if (isNewChat)
            setChatId(-1)
        refreshAgents()
        // The helper must get the pre-chat fields and current user before needsHint reads its
        // formFields.
        preChatHelper.setFields(repository.getPreChatFields(), repository.getCurrentUser())
        // For a new chat this marks chat -1 as active; for an existing chat openChat marks the
        // real id again.
        repository.setChatActive(chatId, isBroadcast)
        // A new chat shows the hint once if a pre-chat form applies, and otherwise shows the chat
        // at once. An existing chat refreshes the input state and is opened.
        if (isNewChat) {
            if (needsHint()) {
                if (!hasShownHint) {
                    alertLive.postValue(HcScreenState.SHOW_HINT)
                    hasShownHint = true
                }
            } else {
                viewStateLive.postValue(HcScreenState.SHOW_CHAT)
            }
        } else {
            updateInputState()
            openChat(id, isBroadcast)
        }
    }

    /**
     * setChatId must run before subscribeChat reads chatId, and isBroadcast must be set before
     * loadChatInfo checks it.
     */
    private fun openChat(id: Int, isBroadcast: Boolean) {
        repository.setChatActive(id, isBroadcast)
        setChatId(id)
        this.isBroadcast = isBroadcast
        repository.getSocketRepository().subscribeChat(chatId)
        if (isBroadcast) {
            viewStateLive.value = HcScreenState.FEATURE_ENABLED
        }
        loadChatInfo(id)
    }

    private fun loadChatInfo(id: Int) {
        // Loads at most while chatLive is still null, and never for new or broadcast chats. A
        // failure leaves chatLive null, so a later openChat tries again.
        if (chatLive.value == null && !isNewChat && !isBroadcast) {
            chatInfoJob = launch {
                try {
                    val info = repository.fetchChatHistory(id, isBroadcast)
                    setChatInfo(info)
                    setChatAgent(getChatInfo()?.agent?.let { repository.getUserById(it) })
                    // communicatedAgents replaces the stored agent ids before the agents are
                    // published.
                    setAgentIds(info.communicatedAgents)
                    setOnlineStatus(getChatInfo()?.isOnline == true)
                    chatLive.value = getChatInfo()
                    publishAgents(info.communicatedAgents.toSet())
                } catch (error: Exception) {
                    // the chat info simply stays unloaded
                }
            }
        }
    }

    private fun postMessagesState(initial: Boolean, state: LoadingState<List<ChatMessage>>) {
        if (initial) {
            initialMessagesLive.value = state
        } else {
            nextMessagesLive.value = state
        }
    }

    private fun hidePlaceholder() {
        if (isPlaceholderShown) {
            viewStateLive.postValue(HcScreenState.HIDE_PLACEHOLDER)
            isPlaceholderShown = false
        }
    }

    /**
     * A hint is needed only for a new chat with a known user, when both the helper's form fields
     * and the repository's pre-chat fields are non-empty.
     */
    private fun needsHint(): Boolean =
            preChatHelper.formFields.isNotEmpty() && isNewChat && repository.getCurrentUser() != null && repository.getPreChatFields().isNotEmpty()

    /**
     * Asks the repository every time, so it reflects the latest settings.
     */
    private fun updateInputState() {
        if (repository.isChatEnabled()) {
            viewStateLive.postValue(HcScreenState.MESSAGING_ALLOWED)
        } else {
            viewStateLive.postValue(HcScreenState.MESSAGING_DISABLED)
        }
    }

    /**
     * Returning false parks the message. That happens when the pre-chat form alert is posted on
     * the first try, or when there is no user yet and updateUser is started. An existing chat is
     * always ready.
     */
    private fun checkReadyForSend(): Boolean = when {
        !isNewChat -> true
        // isFormComplete is true while the form still has fields to fill or a department to pick.
        preChatHelper.isFormComplete -> {
            if (!hasShownHint) {
                alertLive.postValue(HcScreenState.SHOW_PRE_CHAT_FORM)
                hasShownHint = true
                false
            } else {
                true
            }
        }
        repository.getCurrentUser() == null -> {
            updateUser()
            false
        }
        else -> true
    }

    private fun notifyMessageSent() {
        launch {
            repository.setHasChats(true)
        }
    }

    /**
     * Each call posts another CHAT_CLOSED 500 ms later on a fresh handler; nothing cancels it.
     */
    private fun postChatClosedDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({
            viewStateLive.postValue(HcScreenState.CHAT_CLOSED)
        }, 500L)
    }

    /**
     * Matches the typed digits against the padded api code. With apiCode "7" the target is "9997",
     * and typing 9, 9, 9, 7 posts true. A digit that cannot start the target clears the buffer.
     * The buffer also clears whenever its length reaches the target's, matched or not. A missing
     * or non-numeric apiCode gives the target "0000".
     */
    fun processDebugCode(value: String) {
        val code = debugCode.append(value).toString()
        val debugCode = repository.getDebugSettings()?.apiCode?.toIntOrNull().padCode()
        if (code == debugCode) {
            codeVerifiedLive.value = true
        } else {
            if (debugCode.startsWith(code).not()) {
                this.debugCode.clear()
            }
        }
        if (code.length == debugCode.length) this.debugCode.clear()
    }

    private fun canSendMessages(): Boolean =
            repository.getSettingsRepository().isAttachmentsEnabled() && repository.isChatEnabled()

    // Pads the code with leading nines up to the minimum length
    private fun Int?.padCode(minLength: Int = 4): String {
        // Worked values: 42 gives "9942"; 12345 stays as it is; -5 has length 2 and gives "99-5".
        return if (this == null) {
            "0000"
        } else {
            val string = this.toString()
            val strLen = string.length
            if (strLen < minLength) {
                val codeBuilder = StringBuilder()
                for (i in 0 until minLength - strLen)
                    codeBuilder.append("9")
                codeBuilder.append(string)
                codeBuilder.toString()
            } else {
                string
            }
        }
    }

    /**
     * Null or empty ids fall back to every online, non-disabled agent in memory. Otherwise each id
     * is looked up and ids with no known user are dropped.
     */
    private fun resolveAgents(ids: Set<Int>?): List<HcUserModel> = when {
        ids.isNullOrEmpty() -> repository.getMemoryRepository().agents.filter {
            it.isOnline && it.isDisabled.not()
        }
        else -> ids.mapNotNull { id ->
            repository.getUserById(id)
        }
    }

    fun isStarted() = repository.hasSession()

    fun isBroadcast() = isBroadcast

    fun isChatsEnabled() = isChatsEnabled

    fun isNewChat(): Boolean = isNewChat

    fun isMessagingAllowed() = repository.isChatEnabled()

    fun getHasChatLive(): MutableLiveData<Boolean> = hasChatLive
    fun getChatLive(): MutableLiveData<ChatItem?> = chatLive
    fun getChatInfo() = chatInfo
    fun getViewStateLive(): MutableLiveData<HcScreenState> = viewStateLive
    fun getMessageStateLive(): ChatsLiveData<MessageEvent> = messageStateLive
    fun getAgentsLive(): MutableLiveData<List<HcUserModel>> = agentsLive
    fun getOnlineAgent() = onlineAgent
    fun getChatAgent() = chatAgent
    fun getDraftText() = draftText
    fun setChatAgent(chatAgent: HcUserModel?) {
        this.chatAgent = chatAgent
    }

    fun setOnlineAgent(agent: HcUserModel?) {
        this.onlineAgent = agent
    }

    fun setChatInfo(chatItem: ChatItem?) {
        this.chatInfo = chatItem
    }

    private fun setChatId(id: Int) {
        this.chatId = id
        messagesSender.setCurrentChat(id)
    }

    fun getChatId(): Int = chatId

    fun getInitialMessagesLive(): ChatsLiveData<LoadingState<List<ChatMessage>>> = initialMessagesLive
    fun getNextMessagesLive(): ChatsLiveData<LoadingState<List<ChatMessage>>> = nextMessagesLive
    fun getTitleLive(): MutableLiveData<String?> = titleLive
    fun getAlertLive(): MutableLiveData<HcScreenState> = alertLive
    fun getUnreadCountLive(): MutableLiveData<Int> = unreadCountLive
    fun getUserStatusLive(): MutableLiveData<TypingState> = userStatusLive
    fun getCurrentUser(): HCUser? = repository.getCurrentUser()
    fun getReadMessageIdsLive(): MutableLiveData<List<Int>> = readMessageIdsLive
    fun getCodeVerifiedLive(): ChatsLiveData<Boolean> = codeVerifiedLive
    fun getMessagesLive(): MutableLiveData<MessagesState> = messagesLive

    /**
     * The socket connects here only for an existing chat; for a new chat, updateUser connects once
     * a user is stored.
     */
    fun subscribeToSocket() {
        repository.getSocketRepository().addListener(this)
        if (!isNewChat) {
            repository.connectSocket()
        }
    }

    /**
     * Marks the chat read only for a chat id of 0 or above and only while this process has
     * foreground importance or higher. Errors are only printed.
     */
    fun sendChatRead() {
        if (chatId >= 0 && ActivityManager.RunningAppProcessInfo().also(ActivityManager::getMyMemoryState).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            launch {
                try {
                    repository.readChat(chatId, isBroadcast)
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        }
    }

    fun release() {
        messagesSender.removeListener(this)
        val socket = repository.getSocketRepository()
        socket.removeListener(this)
        socket.unsubscribeChat(chatId)
    }

    fun refresh() {
    }

    fun onPositionChanged(position: Int) {
    }

    /**
     * A null count is published as 0.
     */
    fun publishUnreadCount(unreadCount: Int?) {
        unreadCountLive.postValue(unreadCount ?: 0)
    }

    /**
     * Also hands the draft to the helper as the department selection, then reshows the chat with
     * the current input state.
     */
    fun setDraftText(draftText: String?) {
        this.draftText = draftText
        preChatHelper.setDepartmentSelection(draftText)
        updateInputState()
        viewStateLive.postValue(HcScreenState.SHOW_CHAT)
    }

    /**
     * Loads page 0 only when the socket is neither connected nor connecting, the customer is
     * identified and the chat already exists.
     */
    fun tryLoadFirstPage() {
        val isDisconnected = !repository.getSocketRepository().isConnected()
        val isNotConnecting = !repository.getSocketRepository().isConnecting()
        val isAttached = repository.isCustomerIdentified()
        if (isDisconnected && isNotConnecting && isAttached && !isNewChat) {
            loadMessagesPage(0)
        }
    }

    /**
     * isLoadingPage is an in-flight guard for page loads. A second request is ignored
     * until the finally block in loadMessages resets the flag, whether the load succeeded or
     * failed.
     */
    fun loadMessagesPage(offset: Int) {
        if (isNewChat || isLoadingPage) {
            return
        }
        isLoadingPage = true
        // Pages hold 20 messages. Offset 0 also marks the chat read and lets
        // MessagesLoadedCallback look for a broadcast.
        loadMessages(chatId, 20, offset, onLoaded = { id, messages ->
            if (offset == 0) sendChatRead()
            MessagesLoadedCallback(offset, this).onMessagesLoaded(id, messages)
        })
    }

    private fun loadMessages(
            chatId: Int,
            limit: Int,
            offset: Int,
            before: Long? = null,
            onLoaded: (Int, List<ChatMessage>) -> Unit
    ) {
        val isFirstPage = offset == 0
        launch {
            // Loading goes to the same stream, initial or next, that the result will use.
            postMessagesState(isFirstPage, LoadingState.Loading("messages"))
            try {
                val page = repository.loadMessages(chatId, limit, offset, before, isBroadcast)
                val messages = page.messages
                // The closed check reads the chat info, which is asked for alongside the first page.
                if (isFirstPage) chatInfoJob?.join()
                // A closed chat skips handleLastMessage, so no bot question and no input state is
                // posted for it.
                if (isChatClosed(page)) {
                    postChatClosedDelayed()
                } else if (isFirstPage) {
                    handleLastMessage(messages.firstOrNull())
                }
                onLoaded(offset, messages)
                postMessagesState(
                        isFirstPage,
                        LoadingState.Success(messages.filter { it.type != "request_rating" }, "messages")
                )
            } catch (error: Exception) {
                error.printStackTrace()
                // An auth error logs the user out and shows the deleted state instead of a
                // failure.
                if (!error.isAuthError()) {
                    postMessagesState(isFirstPage, LoadingState.Failure("messages", error.localizedMessage))
                } else {
                    repository.logout()
                    viewStateLive.postValue(HcScreenState.SHOW_DELETED)
                }
            } finally {
                isLoadingPage = false
            }
        }
    }

    // A closed chat waiting for a rating is reported after a short delay
    private fun isChatClosed(page: MessageBatch): Boolean {
        // Without loaded chat info the chat never counts as closed. Otherwise it is closed when
        // rating is enabled, the page has no more after it, the chat has no rating and its status
        // is 5, the value onChatChanged maps to isClosed.
        val chat = getChatLive().value ?: return false
        return repository.getSettingsRepository().isChatRatingEnabled() && !page.hasMore && chat.rating == null && chat.status == 5
    }

    private fun handleLastMessage(message: ChatMessage?) {
        // A page read before the answer was stored still ends with the answered question, which is
        // not asked again.
        if (message != null && message.isRequest() && message.id != answeredRequestId) {
            // Stored so that sendBotParameters can record this question as answered.
            requestId = message.id
            val request = message.getRequest()!!
            val agentId = message.getAgentId()
            showRequest(request, agentId?.let { repository.getUserById(it) })
        } else {
            // Anything else, including an empty page, shows the input.
            viewStateLive.value = HcScreenState.SHOW_INPUT
        }
    }

    private fun showRequest(request: ChatMessage.BotParameters, agent: HcUserModel?) {
        viewStateLive.value = HcScreenState.ShowRequest(request, agent)
    }

    /**
     * A null videoData gives an error preview at once, without calling the service.
     */
    fun loadVideoPreview(videoData: String?, callback: (VideoPreviewModel) -> Unit) {
        if (videoData == null) {
            callback.invoke(VideoPreviewModel.error(videoData))
            return
        }
        videoService.loadVideoPreview(videoData, { preview -> callback.invoke(preview) })
    }

    /**
     * Readiness is checked first, and a new chat gets an empty initial list before anything else.
     * When not ready, the text and file are parked in MessageSender under a fresh uuid and the
     * method returns.
     */
    fun sendNewMessage(message: String?, name: String?, email: String?, attachmentMeta: AttachmentMeta?) {
        val isMessagingAllowed = repository.isChatEnabled()
        val isReadyForSend = checkReadyForSend()

        if (isNewChat) {
            postMessagesState(true, LoadingState.Success(emptyList()))
        }

        if (isReadyForSend.not()) {
            val uuid = UUID.randomUUID().toString()
            delayedMessageUuid = uuid
            messagesSender.putPending(uuid, message, email, attachmentMeta)
            return
        }

        if (isReadyForSend && isNewChat) {
            showPlaceholder()
        }

        message?.let {
            // isRead follows whether chat is enabled at the time of the call, and a broadcast chat
            // sends the message hidden. name becomes the department id only if it is numeric: "12"
            // gives 12, "sales" gives null.
            messagesSender.sendText(chatId, message, email, isRead = isMessagingAllowed, isHidden = isBroadcast, departmentId = name?.toIntOrNull())
            notifyMessageSent()
        }

        // A file is sent even when there is no text, and it does not trigger notifyMessageSent.
        attachmentMeta?.let { meta ->
            messagesSender.sendFile(chatId, meta, isHidden = isBroadcast)
        }
    }

    /**
     * Copying requestId into answeredRequestId keeps a page loaded before the server has the
     * answer from asking the same question again (see handleLastMessage).
     */
    fun sendBotParameters(
            parameters: ChatMessage.BotParameters,
            option: ChatMessage.BotOption? = null,
            text: String? = null,
            answer: String? = null
    ) {
        messagesSender.sendBot(chatId, parameters, option, answer, text)
        answeredRequestId = requestId
        notifyMessageSent()
        viewStateLive.value = HcScreenState.SHOW_INPUT
    }

    fun handleMessageAction(kind: ChatMessage.Part.Kind?, value: Int?) {
        messagesListener?.onAction(kind, value)
    }

    /**
     * Only asks the repository for the details of chatId and prints any error; this method posts
     * nothing.
     */
    fun reloadMessages() {
        launch {
            try {
                repository.loadChatDetails(chatId)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    /**
     * CHAT_RATED is posted only after the update succeeds.
     */
    fun rateChat(rating: Int) {
        launch {
            try {
                repository.updateChatRating(chatId, rating)
                viewStateLive.postValue(HcScreenState.CHAT_RATED)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    /**
     * A new chat still has chatId -1, so this method, loadTitle and editMessage return early for
     * it.
     */
    fun closeChat() {
        if (isNewChat) return
        launch {
            try {
                repository.closeChat(chatId)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    fun loadTitle() {
        if (isNewChat) return
        launch {
            titleLive.value = repository.getTeamName()
        }
    }

    /**
     * NonCancellable lets the edit run to the end even when the surrounding scope is cancelled.
     */
    fun editMessage(message: String?) {
        if (isNewChat) return
        launch(NonCancellable) {
            repository.editMessage(chatId, message)
        }
    }

    /**
     * Typing is sent only for an existing chat with a known online agent, and not while the
     * repository already reports typing.
     */
    fun sendTyping(text: String?) {
        if (!isNewChat && !repository.isTyping()) {
            val agent = onlineAgent ?: return
            repository.getSocketRepository().sendTyping(chatId, agent.id, agent.name, agent.avatar, text)
        }
    }

    /**
     * A null hcUser passes null to loadDeviceRequest, so nothing is merged. Otherwise the new
     * fields are merged onto the stored user, or used alone when none is stored.
     */
    fun updateUser(hcUser: HCUser? = null, name: String? = null) {
        val oldUser = repository.getCurrentUser()
        val mergedUser: HCUser? = when (hcUser) {
            null -> null
            else -> oldUser?.let { it.merge(hcUser) } ?: hcUser
        }

        launch {
            try {
                val result = loadDeviceRequest(mergedUser)
                // The follow-up steps run only when updateUser returns non-null. Connecting the
                // socket and releasing the delayed message both depend on a stored user.
                repository.updateUser(result.getData(), false)?.let {
                    // loadChat runs again now that the customer may be identified, so the socket
                    // listener and the online-agent lookup are set up.
                    loadChat()
                    repository.connectSocket()
                    // A form filled before any message was written has nothing to release.
                    delayedMessageUuid?.let { uuid ->
                        messagesSender.sendUploaded(chatId, UUID.fromString(uuid), isRead = repository.isChatEnabled(), departmentId = name?.toIntOrNull())
                    }
                    showPlaceholder()
                }
            } catch (error: Exception) {
                Logger.e("HCLog", "Can't update or create user: ${error.message}")
                error.printStackTrace()
            }
        }
    }

    /**
     * On failure the callback still runs, with an empty details object.
     */
    fun getMessageInfo(id: Int, callback: (ChatMessage.MessageDetails) -> Unit) {
        launch {
            try {
                val info = repository.loadMessageDetails(id)
                callback.invoke(info)
            } catch (error: Exception) {
                callback.invoke(ChatMessage.MessageDetails())
            }
        }
    }

    /**
     * SOCKET INTERACTION
     */

    fun isCurrentChat(id: Int): Boolean {
        // Unlike sendChatRead, chat id 0 does not count as current here.
        return chatId > 0 && id == chatId
    }

    private fun refreshAgents() {
        // A new chat always gets the online-agent fallback, because resolveAgents treats an empty
        // set that way.
        agentsLive.value = resolveAgents(if (isNewChat) emptySet() else agentIds)
    }

    private fun publishAgents(ids: Set<Int>?) {
        agentsLive.postValue(resolveAgents(ids))
    }

    /**
     * A null message from the sender is ignored.
     */
    private fun handleSentMessage(message: MessageQuery?) {
        message ?: return
        launch {
            messageStateLive.postValue(MessageEvent.Changed(messageMappers.messageItemMapper.convert(message)))
        }
    }

    /**
     * No chat id is checked, so typing from any chat is posted with the mapped user.
     */
    override fun onTyping(typingItem: User) {
        launch {
            userStatusLive.postValue(TypingState(PresenceStatus.SOMEONE_TYPING, UserMapper().toModel(typingItem)))
        }
    }

    override fun onReadIds(id: Int, messagesIds: List<Int>) {
        if (id != chatId) return
        readMessageIdsLive.postValue(messagesIds)
    }

    override fun onMessageSent(message: MessageQuery?) {
        handleSentMessage(message)
    }

    override fun onMessageAdded(message: MessageQuery) {
        // The placeholder is hidden for any added message, before processMessageCoroutine checks
        // the chat.
        launch {
            hidePlaceholder()
            processMessageCoroutine(message)
        }
    }

    override fun onMessageChanged(changed: MessageQuery) {
        launch {
            val mapper = messageMappers.messageSocketEditItemMapper
            // Edits for other chats are dropped.
            if (changed.chat != chatId) return@launch
            messageStateLive.postValue(MessageEvent.Changed(mapper.replace(changed)))
        }
    }

    override fun onMessageDeleted(deleted: MessageQuery) {
        if (deleted.chat != chatId) return
        // The deleted event carries a bare message with only its id, server id and read flag set.
        val message = ChatMessage().apply {
            id = deleted.id
            serverId = deleted.id
            isRead = true
        }
        messageStateLive.postValue(MessageEvent.Deleted(message))
    }

    override fun onChatDeleted(deleted: SChatChanged) {
        if (deleted.id != chatId) return
        viewStateLive.postValue(HcScreenState.SHOW_DELETED)
    }

    override fun onMessagesAdded(data: List<Message>) {
        launch {
            loadMessagesCoroutine(data)
        }
    }

    /**
     * Not filtered by chat: any user's presence change is posted with that user's id.
     */
    override fun onUserChanged(userChangedData: SUserChanged) {
        userStatusLive.postValue(
                if (userChangedData.isOnline) {
                    TypingState(PresenceStatus.ONLINE, userChangedData.id)
                } else {
                    TypingState(PresenceStatus.OFFLINE, userChangedData.id)
                }
        )
    }

    override fun onChatChanged(changed: SChatChanged) {
        // Runs only for the open chat with a positive id. A status change merges into the stored
        // chat info, sets isClosed for status 5, keeps the bot lock unless the change carries one,
        // and republishes the chat.
        if (!isCurrentChat(changed.id)) return
        changed.status?.let { status ->
            chatInfo?.apply {
                merge(ChatItem(status = status, isClosed = status == 5, agent = changed.agent))
                isLockedByBot = changed.locked ?: isLockedByBot
            }
            chatLive.postValue(chatInfo)
        }

        // The agent from the change is added to the stored agent ids, so they only grow between
        // opens.
        changed.agent?.let(agentIds::add)
        publishAgents(agentIds)
    }

    override fun onSettingsChanged(settings: SApplicationSettings) {
        // Once the chat is shown as closed, a settings change no longer resets the input state.
        if (viewStateLive.value !is HcScreenState.CHAT_CLOSED) {
            updateInputState()
        }
    }

    override fun onUnreadCountChanged(data: SUnreadMessagesCount) {
        // Each new count restarts the 2-second timer. Counts 3, 4 and 5 arriving a second apart
        // therefore publish only 5, two seconds after it arrived.
        mainHandler.removeCallbacks(timeoutRunnable)
        timeoutRunnable.setCount(data.unreadMessagesCount)
        mainHandler.postDelayed(timeoutRunnable, 2000L)
    }

    override fun onMessageCode(id: Int, messageCode: String) {
        if (id != chatId) return
        viewStateLive.postValue(HcScreenState.ShowCode(messageCode))
    }

    /**
     * For a broadcast chat the old id is tracked as removed and the listener is told before the
     * switch. Then the new chat's info, agent, id, active flag and subscription are set, and
     * isNewChat turns false.
     */
    override fun onChatCreated(chat: ChatModel) {
        launch {
            if (isBroadcast) {
                val oldChatId = chatId
                setChatId(chat.chatId)
                repository.trackEvent("removeChat", oldChatId)
                messagesListener?.onChatRemoved()
                isBroadcast = false
            }
            setChatInfo(ChatItemMapper(repository, messageMappers.messageItemMapper).toMessage(chat))
            setChatAgent(getChatInfo()?.agent?.let { repository.getUserById(it) })
            setChatId(chat.chatId)
            // isBroadcast is already false here for a former broadcast, so the chat is marked
            // active as a normal chat.
            repository.setChatActive(chat.chatId, isBroadcast)
            chatLive.value = getChatInfo()
            isNewChat = false
            repository.getSocketRepository().subscribeChat(chatId)
            viewStateLive.postValue(HcScreenState.ChatCreated(chat.chatId))
            setOnlineStatus(chat.customer.online == true)
            // Unlike loadChatInfo, this leaves the stored agentIds untouched and only publishes
            // agents.
            publishAgents(chat.communicatedAgents?.toSet())
        }
    }

    override fun onDetached() {
        messagesListener = null
    }

    // Knowledge base: categories and search.

    private val loadState: MutableLiveData<LoadState> = MutableLiveData()
    private val chats: MutableLiveData<List<KbCollection>> = MutableLiveData()
    private val items: MutableLiveData<List<KbListItem>> = MutableLiveData()

    fun getChats(): MutableLiveData<List<KbCollection>> {
        return chats
    }

    fun getItems(): MutableLiveData<List<KbListItem>> {
        return items
    }

    /**
     * An empty result posts Failed and a non-empty one posts Idle, after the collections
     * themselves are posted.
     */
    fun loadChats() {
        launch {
            try {
                loadState.postValue(LoadState.Loading)
                val loadedChats = repository.loadItems()
                chats.postValue(loadedChats)
                if (loadedChats.isEmpty()) {
                    loadState.postValue(LoadState.Failed)
                } else {
                    loadState.postValue(LoadState.Idle)
                }
            } catch (ex: Exception) {
                loadState.postValue(LoadState.Loaded)
            }
        }
    }

    fun search(query: String) {
        launch {
            val searchQuery = repository.searchArticles(query)
            items.value = searchQuery
        }
    }

    // Paging, realtime messages and broadcasts.

  private var broadcastController: BroadcastController? = null

  /**
   * messageId holds the page offset, so only the first page is handled. When a session exists and
   * the first message carries a broadcast, a BroadcastController is created and marks it unread.
   * tryLoadFirstPage runs afterwards either way.
   */
  private class MessagesLoadedCallback(
    val messageId: Int,
    val viewModel: ChatViewModel
  ) {
    fun onMessagesLoaded(chatId: Int, messages: List<ChatMessage>) {
      if (messageId != 0) return

      if (viewModel.isStarted()) {
        val message = messages.firstOrNull()

        message?.broadcast?.let { event ->
          viewModel.broadcastController = BroadcastController(
            viewModel.repository, event, viewModel
          )

          viewModel.broadcastController?.markBroadcastUnread()
        }
      }

      viewModel.tryLoadFirstPage()
    }
  }

  private class VideoPreviewCallback(val callback: (VideoPreviewModel)-> Unit) {
    fun onPreviewReady(videoPreview: VideoPreviewModel) {
      callback(videoPreview)
    }
  }

  /**
   * Messages for other chats are ignored, and a rating request posts the delayed closed state
   * instead of being added.
   */
  private suspend fun processMessageCoroutine(
    item: MessageQuery
  ) {
    if (item.chat != chatId)
      return

    val mapper = messageMappers.messageItemMapper
    val chatMessage = mapper.convert(item)

    // if this is rating
    if (item.type == "request_rating") {
      postChatClosedDelayed()
      return
    }

    messagesLive.postValue(MessagesState.MessageList(listOf(chatMessage)))

    // Marks the chat read only when the message was read.
    if (item.read) sendChatRead()
  }

  /**
   * A null item, or one for another chat, posts nothing; a match is posted as a single-message
   * state.
   */
  private suspend fun loadMessageCoroutine(item: MessageQuery?) {
    if (item == null) return
    if (item.chat != chatId) return

    val chatMessage = messageMappers.messageItemMapper.convert(item)

    messagesLive.postValue(MessagesState.MessageSingle(chatMessage))
  }

  /**
   * Keeps only messages for the open chat and posts them as one list; nothing is posted when none
   * match.
   */
  private suspend fun loadMessagesCoroutine(items: List<Message>) {
    val collection = items.filter { it.chatId == chatId }
    if (collection.isEmpty()) return

    val mapper = messageMappers.messageOutItemMapper
    val messages: List<ChatMessage> = collection.map { message: Message ->
      mapper.map(message)
    }

    messagesLive.postValue(MessagesState.MessageList(messages))
  }

    companion object
}
