package com.synevik.library.ui.screens.main

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.synevik.library.Repository
import com.synevik.library.BaseChatViewModel
import com.synevik.library.MessageSender
import com.synevik.library.Logger
import com.synevik.library.ChatModel
import com.synevik.library.SApplicationSettings
import com.synevik.library.SUnreadChatsCount
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.launch

internal class ChatsViewModel(
    context: Context,
    repository: Repository,
    private val messagesSender: MessageSender
) : BaseChatViewModel(
    context,
    repository
), MessageSender.MessageListener, SocketRepository.Listener {

    val unreadCount = MediatorLiveData<Int>()

    /** Set once the application's settings have been loaded, or failed to load. */
    val settingsLoaded = MutableLiveData<Boolean>()

    internal class ListState(
        val chatsEnabled: Boolean,
        name: String?,
        val count: Int?,
        val expanded: Boolean
    ) {

        fun hasUnread(): Boolean {
            return count != null && count > 0
        }
    }

    enum class DisplayMode {
        CHAT_ONLY,
        CHAT_FIRST,
        KB_ONLY,
        KB_FIRST;

        companion object {
            // 1 and 2 show a single section; any other value falls back to the preferred order
            fun fromDisplayMode(chatsDisplay: Int, chatsListFirst: Int): DisplayMode {
                return when (chatsDisplay) {
                    1 -> CHAT_ONLY
                    2 -> KB_ONLY
                    else -> if (chatsListFirst == 2) KB_FIRST else CHAT_FIRST
                }
            }
        }
    }

    init {
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        launch {
            try {
                repository.loadSettings(true)
                repository.connectSocket()
                messagesSender.addListener(this@ChatsViewModel)
                repository.socketRepository.addListener(this@ChatsViewModel)
            } catch (e: Exception) {
                Logger.log("HCLog", e)
            }
            settingsLoaded.value = true
        }
    }

    fun markAllAsRead() {
        unreadCount.postValue(0)
    }

    fun refreshUnreadCount() {
        SyneVik.getUnreadChatsCount(object : Callback<Int>() {
            fun postCount(count: Int) {
                unreadCount.postValue(count)
            }

            override fun onError(message: String) {
                unreadCount.postValue(0)
            }

            override fun onSuccess(result: Int) {
                postCount(result)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this@ChatsViewModel)
    }

    fun buildState(
        chatsCount: Int? = null,
        chatsName: String? = null,
        chatsExpand: Boolean? = null
    ): ListState {
        if (!repository.getMemoryRepository().chatOpen) {
            return ListState(isChatEnabled(), null, null, false)
        }
        return ListState(
            chatsEnabled = isChatEnabled(),
            name = chatsName ?: repository.getCustomerRepository().getChatScreen() ?: "HCChatsListFragment",
            count = chatsCount ?: repository.getChats().size,
            expanded = chatsExpand ?: repository.getMemoryRepository().agentsOpen
        )
    }

    public override fun onChatUpdated(chatData: ChatModel) {
        repository.setHasChats(true)
    }

    public override fun onSettingsUpdated(settings: SApplicationSettings) {
        repository.applySettings(settings)
    }

    override fun onUnreadChatsCount(data: SUnreadChatsCount) {
        super.onUnreadChatsCount(data)
        unreadCount.postValue(data.unreadChatsCount)
    }
}
