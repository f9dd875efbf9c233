/*
 * Feeds the pre-chat form screen. loadPreChatFields puts the result of
 * repository.loadConversations into fields and ignores failures. The other getters read pre-chat
 * fields from the repository and from the helper, and isEnabled is the inverse of the helper's
 * isFormComplete flag.
 */
package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

internal class PreChatViewModel(
    context: Context,
    repository: Repository,
    private val preChatHelper: PreChatHelper,
    ) : BaseChatViewModel(context, repository) {

    private val fields: MutableLiveData<List<TitledItem>> = MutableLiveData()

    fun getFields(): MutableLiveData<List<TitledItem>> {
        return fields
    }

    fun loadPreChatFields() {
        launch {
            try {
                fields.value = repository.loadConversations()
            } catch (ex: Exception) {
            }
        }
    }

    fun getPreChatItems(): List<FormField> = repository.getPreChatFields()

    fun getRequiredItems(): List<FormField> = preChatHelper.formFields

    fun isEnabled(): Boolean = !preChatHelper.isFormComplete
}
