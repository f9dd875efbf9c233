package com.synevik.library

internal class ChatMessageMapper {

    suspend fun mapMessages(
        messages: List<ChatTag>,
    ): List<CategoryListItem> {
        // One builder is shared across all messages in a single call.
        val responseBuilder = ResponseBuilder()
        // Output keeps input order, one CategoryListItem per message; an empty list gives an empty result.
        return messages.map {
            responseBuilder.buildResponse(it)
        }
    }

}
