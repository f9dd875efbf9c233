/*
 * Gives suspend access to two tables of HcSdkDatabase: rating history keyed by chat and user, and
 * draft messages keyed by chat id.
 */
package com.synevik.library

import androidx.lifecycle.LiveData
import com.synevik.library.repository.storage.database.HcSdkDatabase

internal class DatabaseAccessor(
        private val db: HcSdkDatabase
) {


    suspend fun saveRecord(history: RatingHistory) {
        db.ratingHistoryDao().insert(history)
    }

    suspend fun countRecords(chatId: Int, userId: Int): Int {
        // Returns whatever findIdByArticleAndCustomer finds, or 0 when it finds nothing.
        return db.ratingHistoryDao().findIdByArticleAndCustomer(chatId, userId) ?: 0
    }

    suspend fun findRecord(chatId: Int, userId: Int): RatingHistory? {
        return db.ratingHistoryDao().findByArticleAndCustomer(chatId, userId)
    }

    suspend fun clearByKey(chatId: Int) {
        // The draft is fetched first because delete needs the entity; nothing happens when no
        // draft is stored.
        val draftMessage = getRecordById(chatId)
        draftMessage?.also { db.draftMessageDao().delete(it) }
    }

    suspend fun getRecordById(chatId: Int): DraftMessage? {
        return db.draftMessageDao().fetchRating(chatId)
    }

    suspend fun saveEntry(chatId: Int, message: String?) {
        db.draftMessageDao().insert(DraftMessage(chatId, message))
    }

    fun observeEntries(): LiveData<DraftMessage> {
        return db.draftMessageDao().getRatingLiveData()
    }

}
