/*
 * Posts a bot query payload to the host root and parses the reply as a Message; Retrofit resolves
 * the leading slash against the host, dropping any base URL path.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.Message

import retrofit2.http.Body
import retrofit2.http.POST

internal interface BotApi {
    @POST("/")
    suspend fun sendResponse(@Body botResponse: Message.QueryPayload): Message
}
