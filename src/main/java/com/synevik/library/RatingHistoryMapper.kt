package com.synevik.library

class RatingHistoryMapper {
    /**
     * Only id, article and type are copied; the customer is set later by StorageRepository.saveRating.
     */
    suspend fun convert(ratingData: RatingData): RatingHistory {
        // The fields are copied as they are, with no value checked or changed.
        return RatingHistory(
            id = ratingData.id,
            article = ratingData.article,
            type = ratingData.type
        )
    }
}
