package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

/**
 * Screen state, published with postValue so loadChat can update it from its coroutine.
 */
internal class ArticleViewModel(context: Context, repository: Repository) :
    BaseChatViewModel(context, repository) {

    internal val state: MutableLiveData<ListItem> = MutableLiveData()

    private var selectedId: Int = -1

    var page: ArticleInfo? = null
        private set
    var chatId: Int = -1
        private set

    val pageDate: Long get() = page?.updatedAt.parseDate("yyyy-MM-dd hh:mm")

    fun loadChat(chatId: Int) {
        this.chatId = chatId
        launch {
            // Divider is posted before the fetch and stays until the topic or Placeholder replaces
            // it.
            state.postValue(ListItem.Divider)
            try {
                val loaded = repository.loadTopic(chatId)
                // selectedId stays -1 until a topic loads, so selectedItem looks up -1 before
                // then.
                selectedId = loaded.id
                page = loaded
                state.postValue(ListItem.ArticleItem(loaded))
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On failure, page and selectedId keep their earlier values.
                state.postValue(ListItem.Placeholder)
            }
        }
    }

    fun submitRating(mark: Int) {
        launch {
            try {
                repository.rateChat(chatId = chatId, mark = mark)
            } catch (ex: Exception) {
            }
        }
    }

    val selectedItem: HcUserModel? get() = getChatInfo(selectedId)

}
