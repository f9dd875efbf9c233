package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

class ChatViewModelA(context: Context, repository: ApiConfig) : BaseChatViewModel(context, repository) {
    val stateLiveData = MutableLiveData<SealedState>()
    val itemsLiveData = MutableLiveData<List<CollectionItem>>()

    fun loadItems(collectionId: Int) {
        // A negative id is dropped silently, so no state is posted and observers keep whatever
        // they last saw.
        if (collectionId < 0) return
        launch {
            try {
                // The loading state goes out before the fetch, so any failure after this point is
                // followed by StateA.
                stateLiveData.postValue(SealedState.StateD)
                val mapper = CollectionMapper()
                val response = repository.fetchCollection(collectionId)
                val items = mapper.toItems(response)
                itemsLiveData.postValue(items)
                // An empty list is still posted to itemsLiveData before StateC, so observers of
                // the list see it cleared.
                if (items.isEmpty()) stateLiveData.postValue(SealedState.StateC) else stateLiveData.postValue(SealedState.StateB)
            } catch (e: Exception) {
                stateLiveData.postValue(SealedState.StateA)
            }
        }
    }
}
