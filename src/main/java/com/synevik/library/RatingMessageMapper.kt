/*
 * Converts raw message queries to internal messages and flags the batch as an end-chat request
 * when a rating request appears and no rating has been set.
 */
package com.synevik.library

internal class RatingMessageMapper(private val mapper: MessageConverter) {

    suspend fun mapWithRatingFlags(list: List<com.synevik.library.MessageQuery>): MessageBatch {
        val internal = list.map { mapper.convert(it) }
        val hasRequestRating = internal.indexOfFirst { it.type == "request_rating" }
        val hasSetRating = internal.indexOfFirst { it.type == "set_rating" }
        return MessageBatch(
            messages = internal,
            hasMore = false,
            hasEndChatRequest = hasRequestRating >= 0 && hasSetRating < 0
        )
    }
}
