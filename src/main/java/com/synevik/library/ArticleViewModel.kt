package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

/**
 * Screen state, published with postValue so loadArticle can update it from its coroutine.
 */
internal class ArticleViewModel(context: Context, repository: Repository) :
    BaseChatViewModel(context, repository) {

    internal val state: MutableLiveData<ArticleState> = MutableLiveData()

    private var selectedId: Int = -1

    var article: ArticleInfo? = null
        private set
    var articleId: Int = -1
        private set

    val articleDate: Long get() = article?.updatedAt.parseDate("yyyy-MM-dd hh:mm")

    fun loadArticle(articleId: Int) {
        // articleId is set before the coroutine starts. submitRating uses the new id even while
        // the article is loading or after a failed load.
        this.articleId = articleId
        launch {
            // Loading is posted before the fetch and stays until Loaded or Failed replaces it.
            state.postValue(ArticleState.Loading)
            try {
                val loaded = repository.loadArticle(articleId)
                // selectedId stays -1 until an article loads, so selectedItem looks up -1 before
                // then.
                selectedId = loaded.id
                article = loaded
                state.postValue(ArticleState.Loaded(loaded))
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On failure, article and selectedId keep their earlier values.
                state.postValue(ArticleState.Failed)
            }
        }
    }

    fun submitRating(mark: Int) {
        launch {
            try {
                // A failed rating is dropped: no state is posted and nothing retries it.
                repository.rateArticle(articleId = articleId, mark = mark)
            } catch (ex: Exception) {
            }
        }
    }

    val selectedItem: HcUserModel? get() = getChatInfo(selectedId)

}
