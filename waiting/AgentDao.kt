package com.synevik.library

/**
 * Messages are looked up by chat id plus message id. Unread counts are per chat and user.
 */
interface AgentDao {

    suspend fun getMessage(roomId: ChatId, id: Int): RatingHistory

    suspend fun getUnreadCount(roomId: ChatId, userId: AgentId): Int

    suspend fun saveMessage(message: RatingHistory)

}
