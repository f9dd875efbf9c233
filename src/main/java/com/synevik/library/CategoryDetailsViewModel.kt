package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

internal class CategoryDetailsViewModel(context: Context, repository: Repository) : BaseChatViewModel(context, repository) {
    /**
     * Both live data are set with postValue. When two posts land before the main thread runs,
     * observers see only the later one, so Loading can be skipped.
     */
    val stateLiveData = MutableLiveData<CategoryDetailsState>()
    val itemsLiveData = MutableLiveData<List<CollectionItem>>()

    fun loadItems(collectionId: Int) {
        // A negative id is dropped silently, so no state is posted and observers keep whatever
        // they last saw.
        if (collectionId < 0) return
        launch {
            try {
                // The loading state goes out before the fetch, so any failure after this point is
                // followed by Error.
                stateLiveData.postValue(CategoryDetailsState.Loading)
                val mapper = CategoryItemsBuilder()
                val response = repository.getRemoteRepository().getKbCategory(collectionId)
                val items = mapper.buildItems(CategoryConverter().convert(response))
                itemsLiveData.postValue(items)
                // An empty list is still posted to itemsLiveData before Idle or Success, so observers of
                // the list see it cleared.
                if (items.isEmpty()) stateLiveData.postValue(CategoryDetailsState.Idle) else stateLiveData.postValue(CategoryDetailsState.Success)
            } catch (e: Exception) {
                // Any exception from the fetch, the conversion or the item building ends here, and
                // itemsLiveData keeps its previous list.
                stateLiveData.postValue(CategoryDetailsState.Error)
            }
        }
    }
}
