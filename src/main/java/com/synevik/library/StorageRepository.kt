package com.synevik.library

import androidx.lifecycle.LiveData

internal class StorageRepository(private val roomRepository: DatabaseAccessor) {
    /**
     * Stays -1 until setChatId is called; counts, saves and lookups all use this value.
     */
    private var chatId = -1

    fun setChatId(chatId: Int) {
        this.chatId = chatId
    }

    suspend fun countUnread(serverId: Int): Int {
        return roomRepository.countRecords(serverId, chatId)
    }

    suspend fun loadUnreadCount(serverId: Int): DraftMessage? {
        return roomRepository.getRecordById(serverId)
    }

    suspend fun markChatRead(serverId: Int) {
        roomRepository.clearByKey(serverId)
    }

    /**
     * Overwrites the record's customer with the current id.
     */
    suspend fun saveChat(record: RatingHistory) {
        record.customer = chatId
        roomRepository.saveRecord(record)
    }

    /**
     * The argument and the stored chat id are both passed to the lookup.
     */
    suspend fun loadChat(chatId: Int): RatingHistory? {
        return roomRepository.findRecord(chatId, this.chatId)
    }

    suspend fun updateChatTitle(chatId: Int, title: String?) {
        roomRepository.saveEntry(chatId, title)
    }

    fun observeChats(): LiveData<DraftMessage>? {
        return roomRepository.observeEntries()
    }

}
