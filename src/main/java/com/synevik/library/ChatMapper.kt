package com.synevik.library

class ChatMapper {
    /**
     * Only id, article and type are copied; chatId is set later by StorageRepository.saveChat.
     */
    suspend fun convert(ratingData: RatingData): RatingHistory {
        return RatingHistory(
            id = ratingData.id,
            article = ratingData.article,
            type = ratingData.type
        )
    }
}
