package com.synevik.library

internal class ChatMessageMapper {

    suspend fun mapMessages(
        messages: List<ChatTag>,
    ): List<Section> {
        // One builder is shared across all messages in a single call.
        val responseBuilder = ResponseBuilder()
        // Output keeps input order, one Section per message; an empty list gives an empty result.
        return messages.map {
            responseBuilder.buildResponse(it)
        }
    }

}
