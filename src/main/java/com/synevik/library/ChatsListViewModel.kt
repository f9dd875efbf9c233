/*
 * Keeps the chat list for a chat list screen by combining paged loads from the repository with
 * live socket events. Page requests go through one shared ChatFilter, and applyChatsFilter runs
 * them one at a time. It posts Loading, Success or Failure to chatsLiveData for page 0 and to
 * moreChatsLiveData for later pages, while collecting results in the chats list. Socket callbacks
 * turn events into ChatItems for ChatsController, whose listener publishes added, updated or
 * removed events and appends added chats to that same list. Online-state changes update
 * unreadStates and pass through RefreshThrottler, which merges bursts into delayed refreshEvent
 * posts.
 */
package com.synevik.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synevik.library.repository.socket.SocketRepository.Listener
import kotlinx.coroutines.launch

internal class ChatsListViewModel internal constructor(
    context: Context,
    repository: Repository,
    private val mappers: MessageMappers
) : BaseChatViewModel(context, repository), Listener {

    //===========================================================//
    // Main flow
    //===========================================================//

    private var isLoading = false

    /**
     * Carries the states of page-0 requests, while moreChatsLiveData carries those of later pages;
     * postChatsResult picks the target.
     */
    private val chatsLiveData = ChatsLiveData<LoadingState<List<ChatItem>>>()
    private val moreChatsLiveData = ChatsLiveData<LoadingState<List<ChatItem>>>()
    /**
     * Only ever posted true, by refreshThrottler's runnable.
     */
    private val refreshEvent = ChatsLiveData<Boolean>()

    /**
     * Changes made by the controller come back to this view model only through the listener from
     * createChatsListener.
     */
    private val chatsController = ChatsController(createChatsListener())

    // Event type: 0 - added, 1 - updated, 2 - removed
    private val chatEvents = MutableLiveData<Pair<Int, ChatItem>>()
    /**
     * Maps a user id to its last known online flag, seeded from the memory repository's agents and
     * then kept current by onUnreadChanged.
     */
    private val unreadStates = mutableMapOf<Int, Boolean>()

    /**
     * Holds every loaded page in order plus chats the controller reports as added; it is emptied
     * whenever page 0 loads again.
     */
    private val chats = mutableListOf<ChatItem>()
    /**
     * When the repository has no user model, a fresh HcUserModel is used so getUserInfo never
     * returns null.
     */
    private val userInfo = repository.getUserModel() ?: HcUserModel()

    init {
        // Registration is paired with removeListener in onCleared, so socket callbacks stop once
        // the view model is cleared.
        repository.socketRepository.addListener(this)
        unreadStates.putAll(repository.getMemoryRepository().agents.map { it.id to it.isOnline })
    }

    fun getUserInfo(): HcUserModel = userInfo

    fun getTotalCount(): Int = totalCount

    fun getStateLiveData(): LiveData<DraftMessage>? = repository.getDraftLiveData()

    fun getTeamName(): String? = repository.getTeamName()

    fun getRefreshEvent(): ChatsLiveData<Boolean> = refreshEvent

    override fun onCleared() {
        super.onCleared()
        repository.socketRepository.removeListener(this)
    }

    //======================================================================//
    // SocketListener
    //======================================================================//

    override fun onChatChanged(changed: SChatChanged) {
        launch {
            // Controller updates run inside launched coroutines rather than directly on the socket
            // callback.
            chatsController.insert(ChatChangeMapper().convert(changed))
        }
    }

    override fun onChatCreated(chat: ChatModel) {
        launch {
            chatsController.insert(ChatItemMapper(repository, mappers.messageItemMapper).toMessage(chat))
        }
    }

    override fun onChatDeleted(deleted: SChatChanged) {
        launch {
            chatsController.remove(ChatChangeMapper().convert(deleted))
        }
    }

    override fun onMessageAdded(message: MessageQuery) {
        launch {
            // Builds a partial item holding only the chat id and the converted message, and marks
            // it to add unread when the message is from an agent.
            chatsController.insert(
                ChatItem(
                    chatId = message.chat,
                    lastMessage = mappers.messageItemMapper.convert(message),
                    flagAddUnread = message.isFromAgent()
                )
            )
        }
    }

    override fun onUnreadChanged(userChangedData: SUserChanged) {

        val online = userChangedData.online
        // A stored entry changes only when the incoming flag differs, and a null flag is stored as
        // false; each change asks the throttler for a refresh.
        if (unreadStates[userChangedData.id] != online) {
            unreadStates[userChangedData.id] = online ?: false
            refreshThrottler.throttleRefresh()
        }
    }

    private val refreshThrottler = RefreshThrottler(runnable = Runnable {
        refreshEvent.postValue(true)
    })

    override fun onMessageReceived(data: SUnreadMessagesCount) {
        // For example, a count of 0 gives isUnreadCounterCleared true and flagAddUnread false,
        // while a count of 3 gives false, true and 3.
        val chatItem = ChatItem()
        chatItem.chatId = data.chat
        chatItem.isUnreadCounterCleared = data.unreadMessagesCount == 0
        chatItem.flagAddUnread = data.unreadMessagesCount != 0
        chatItem.unreadMessagesCount = data.unreadMessagesCount

        launch { chatsController.insert(chatItem) }
    }

    override fun onTotalCountChanged(data: SUnreadChatsCount) {
        // Replaces the value that applyChatsFilter derived from page 0 with the server's count.
        totalCount = data.unreadChatsCount
    }

    private var totalCount: Int = 0

    fun getChatEvents(): MutableLiveData<Pair<Int, ChatItem>> = chatEvents

    //========================================================//
    // Chats filter
    //========================================================//

    class ChatFilter(
        private val limit: Int = 20,
        private var page: Int = 0,
        private val flags: Int = -1,
        private val chatId: String? = null,
        orderBy: String = "unread",
        following: Boolean = false
    ) {
        fun getFlags(): Int = flags

        fun setPage(page: Int) {
            this.page = page
        }

        fun getPage(): Int = page

        fun getLimit(): Int = limit

        fun getChatId(): String? = chatId
    }

    private val filter = ChatFilter()

    //========================================================//
    // Input output flow for Chat screen
    //========================================================//

    fun getMoreChatsLiveData(): ChatsLiveData<LoadingState<List<ChatItem>>> = moreChatsLiveData

    /**
     * Requests chats only when the socket is neither connected nor connecting.
     */
    fun loadChatsIfNeeded() {
        if (!repository.socketRepository.isConnected() &&
            !repository.socketRepository.isConnecting()
        ) {
            requestChats()
        }
    }

    fun getChatsLiveData() = chatsLiveData

    fun requestChats() {
        val requester = repository.getCurrentUser()
        // Without a current user, an empty Success is posted and the filter is left untouched.
        if (requester == null) {
            chatsLiveData.postValue(LoadingState.Success(emptyList()))
            return
        }
        filter.setPage(0)
        applyChatsFilter(filter)
    }

    fun loadMoreChats(page: Int) {
        // The shared filter's page changes even if the isLoading guard then drops this request.
        filter.setPage(page)
        applyChatsFilter(filter)
    }

    private fun applyChatsFilter(chatFilter: ChatFilter) {
        // Drops any request, first page included, while another is still running.
        if (isLoading) return

        isLoading = true

        // Captured before the coroutine starts, so every state of this request, and the request
        // itself, keep to the page it began with.
        val page = chatFilter.getPage()
        val isFirstPage = page == 0
        launch {
            val tag = "chats"

            postChatsResult(isFirstPage, LoadingState.Loading(tag))
            try {
                val chats = repository.loadMessages(
                    page, chatFilter.getLimit(), chatFilter.getFlags(),
                    chatFilter.getChatId()
                )

                if (isFirstPage) {
                    // A page-0 load discards all earlier pages and the controller's state before
                    // adding the new results.
                    this@ChatsListViewModel.chats.clear()
                    chatsController.reset()
                    // Counts chats on the first page with unreadMessagesCount above zero; a later
                    // onTotalCountChanged overwrites this count.
                    totalCount = chats.filter { it.unreadMessagesCount > 0 }.size
                }
                // Passes the controller only the ids of the page just loaded.
                chatsController.setChatIds(chats.map { it.chatId })
                this@ChatsListViewModel.chats.addAll(chats)

                // Posts a copy, so later additions to chats do not change a state that observers
                // already hold.
                postChatsResult(isFirstPage, LoadingState.Success(this@ChatsListViewModel.chats.toList(), tag))
            } catch (e: Exception) {
                e.printStackTrace()
                postChatsResult(
                    isFirstPage,
                    LoadingState.Failure(tag, e.localizedMessage)
                )
            } finally {
                // Runs on success and failure alike, so a failed page never blocks later requests.
                isLoading = false
            }
        }
    }

    private fun postChatsResult(isFirstPage: Boolean, state: LoadingState<List<ChatItem>>) {
        if (isFirstPage) {
            // Uses setValue, which LiveData requires to be called on the main thread.
            chatsLiveData.value = state
        } else {
            moreChatsLiveData.value = state
        }
    }

    //===========================================================//
    // Listeners related
    //===========================================================//

    private fun createChatsListener(): ChatsController.Listener {
        return object : ChatsController.Listener {
            override fun onChatAdded(chat: ChatItem) {
                chatEvents.postValue(0 to chat)
                repository.setChatVisible(true)
                // Appending here lets findChatById find chats that arrived by socket and not only
                // those from loaded pages.
                chats.add(chat)
            }

            override fun onChatUpdated(chat: ChatItem) {
                chatEvents.postValue(1 to chat)
            }

            override fun onChatRemoved(chat: ChatItem) {
                chatEvents.postValue(2 to chat)
            }

            /**
             * Linear search over the local list; returns null when the id is unknown.
             */
            override suspend fun findChatById(chatId: Int): ChatItem? =
                chats.find { it.chatId == chatId }

        }
    }

    fun isUnread(id: Int): Boolean {
        val unread = unreadStates[id] ?: false
        // True only when the stored flag is true and the repository reports auto-assign; unknown
        // ids give false.
        return unread && repository.isAutoAssign()
    }

    // Drops pending refreshes and posts one delayed refresh after THRESHOLD
    // requests or when DELAY has passed since the first request
    class RefreshThrottler(
        looper: Looper = Looper.getMainLooper(),
        private val runnable: Runnable
    ) : Handler(looper) {

        companion object {
            const val THRESHOLD = 5 // Number of updates per delay
            const val DELAY = 5000L // Interval for only one update

        }

        private var count = 0
        private var firstRequestTime = 0L

        /**
         * Every call first cancels any refresh still pending; a call that stays under both limits
         * posts it again for when DELAY has passed since the first request.
         */
        fun throttleRefresh() {
            // Cancels whatever refresh is still pending, so at most one stays queued.
            removeCallbacks(runnable)
            count++

            val elapsedTime =
                if (firstRequestTime == 0L) {
                    firstRequestTime = System.currentTimeMillis()
                    0
                } else {
                    System.currentTimeMillis() - firstRequestTime
                }

            // Example: calls at 0 ms and 1000 ms post the refresh for 5000 ms and then 4000 ms,
            // both landing 5000 ms after the first call. A fifth call before then, or any call
            // after 5000 ms, posts the refresh a full DELAY later and resets the count and start
            // time.
            if (count >= THRESHOLD || elapsedTime > DELAY) {
                postDelayed(runnable, DELAY)
                firstRequestTime = 0L
                count = 0
            } else {
                postDelayed(runnable, DELAY - elapsedTime)
            }
        }
    }
}
