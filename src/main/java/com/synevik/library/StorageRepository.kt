package com.synevik.library

import androidx.lifecycle.LiveData

internal class StorageRepository(private val roomRepository: DatabaseAccessor) {
    /**
     * Stays -1 until setCustomerId is called; counts, saves and lookups all use this value.
     */
    private var customerId = -1

    /**
     * Call this before any count, save or lookup that should belong to a customer.
     */
    fun setCustomerId(customerId: Int) {
        this.customerId = customerId
    }

    /**
     * Counts only the current customer's ratings of the article.
     */
    suspend fun countRatings(articleId: Int): Int {
        return roomRepository.countRecords(articleId, customerId)
    }

    /**
     * Drafts are keyed by chat id alone, not by customer.
     */
    suspend fun loadDraft(chatId: Int): DraftMessage? {
        return roomRepository.getRecordById(chatId)
    }

    suspend fun deleteDraft(chatId: Int) {
        roomRepository.clearByKey(chatId)
    }

    /**
     * Overwrites the record's customer with the current id.
     */
    suspend fun saveRating(record: RatingHistory) {
        record.customer = customerId
        roomRepository.saveRecord(record)
    }

    /**
     * The argument and the stored customer id are both passed to the lookup.
     */
    suspend fun loadRating(articleId: Int): RatingHistory? {
        return roomRepository.findRecord(articleId, customerId)
    }

    suspend fun saveDraft(chatId: Int, text: String?) {
        roomRepository.saveEntry(chatId, text)
    }

    /**
     * The stream may be absent, so callers must handle null.
     */
    fun observeDrafts(): LiveData<DraftMessage>? {
        return roomRepository.observeEntries()
    }

}
