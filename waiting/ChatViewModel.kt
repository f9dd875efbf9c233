package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

internal class ChatViewModel(
    context: Context,
    repository: ApiConfig,
    ) : BaseChatViewModel(context, repository) {

    private val loadState: MutableLiveData<LoadState> = MutableLiveData()
    private val chats: MutableLiveData<List<Collection2>> = MutableLiveData()
    private val items: MutableLiveData<List<ChatListItem>> = MutableLiveData()

    fun getChats(): MutableLiveData<List<Collection2>> {
        return chats
    }

    fun getItems(): MutableLiveData<List<ChatListItem>> {
        return items
    }

    /**
     * An empty result sets Failed and an exception sets Loaded, so observers must read these
     * states in that sense.
     */
    fun loadChats() {
        launch {
            try {
                // postValue is used because the coroutine may not run on the main thread; the
                // later posts replace this one.
                loadState.postValue(LoadState.Loading)
                val loadedChats = repository.getChats()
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
        // Search has no error handling, and setting value directly needs the main thread.
        launch {
            val searchQuery = repository.searchChats(query)
            items.value = searchQuery
        }
    }
}
