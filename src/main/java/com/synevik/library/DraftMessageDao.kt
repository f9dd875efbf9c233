/*
 * Stores, deletes and finds drafts by chat id, once or as observable LiveData.
 */
package com.synevik.library

import androidx.lifecycle.LiveData

/**
 * Unsent drafts, one per chat.
 */
interface DraftMessageDao {
    suspend fun insert(message: DraftMessage)
    suspend fun delete(message: DraftMessage)
    suspend fun fetchRating(chatId: Int): DraftMessage?
    fun getRatingLiveData(): LiveData<DraftMessage>
}
