/*
 * Declares the Retrofit calls the library makes to its backend: application settings, departments,
 * device registration and events, and open, click and reply tracking for manual and auto messages.
 * It also covers customer chats and messages, broadcast chats, file upload, server time, ping and
 * logout. Every method is suspend, so it must run in a coroutine. Calls typed with a body class
 * throw on a non-2xx status, while Response<Unit> calls return the status for the caller to check.
 * Chat creation, message send and update, and broadcast reply override MessageSenderApi, so code
 * that only sends can depend on that narrower type.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.Chat
import com.synevik.library.ChatStatePayload
import com.synevik.library.ChatMessages
import com.synevik.library.ChatSearchResult
import com.synevik.library.ChatSettingsResponse
import com.synevik.library.CloudinaryUpload
import com.synevik.library.ConversationDraft
import com.synevik.library.Departments
import com.synevik.library.NDeviceRequest
import com.synevik.library.NDeviceResponse
import com.synevik.library.Message
import com.synevik.library.NRatingResponse
import com.synevik.library.OutgoingMessage
import com.synevik.library.UnreadChatsCount
import com.synevik.library.UpdateMessageRequest

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Paths without a leading slash resolve relative to the Retrofit base URL. Each path is tied to
 * its own api/v2, api/v3 or new-api prefix.
 */
internal interface HcApi : MessageSenderApi {
    //application
    @GET("api/v2/applications/{appId}")
    suspend fun getApplicationAsync(
        @Path("appId") appId: Int
    ) : ChatSettingsResponse

    //department
    @GET("new-api/application/{appId}/departments")
    suspend fun loadDepartments(
        @Path("appId") broadcastId: Int
    ): Departments

    //devices
    @POST("api/v2/devices")
    suspend fun registerDeviceAsync(@Body data: NDeviceRequest): NDeviceResponse

    /**
     * Takes the same NDeviceRequest body as registration but patches an existing device by id.
     */
    @PATCH("api/v2/devices/{deviceId}")
    suspend fun updateUserAsync(@Path("deviceId") deviceId: Int, @Body data: NDeviceRequest): NDeviceResponse

    //manual message
    @POST("api/v3/manual-messages/opened/{broadcastId}")
    suspend fun openManualMessageAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    @POST("api/v3/manual-messages/clicked/{broadcastId}")
    suspend fun setManualMessageClickedAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    @POST("api/v3/manual-messages/replied/{broadcastId}")
    suspend fun setManualMessageRepliedAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    //auto message
    @POST("api/v2/auto-messages/opened/{broadcastId}")
    suspend fun openAutoMessageAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    @POST("api/v2/auto-messages/clicked/{broadcastId}")
    suspend fun setAutoMessageClickedAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    @POST("api/v2/auto-messages/replied/{broadcastId}")
    suspend fun setAutoMessageRepliedAsync(
        @Path("broadcastId") broadcastId: Int
    ): Response<Unit>

    //chat
    @POST("new-api/customer/chat")
    override suspend fun createChatAsync(
        @Body chat: ConversationDraft
    ): Chat

    @POST("new-api/customer/chat/{chatId}/messages")
    override suspend fun sendMessageAsync(
        @Path("chatId") chatId: Int,
        @Body message: OutgoingMessage
    ): Message

    @PUT("new-api/customer/chat/{chatId}/messages/{messageId}")
    override suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: UpdateMessageRequest
    ): Message

    @GET("new-api/customer/chat/{id}")
    suspend fun getChatAsync(
        @Path("id") id: Int
    ) : Chat

    @GET("new-api/customer/chat/{id}/messages")
    suspend fun getChatMessagesAsync(
        @Path("id") id: Int,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ) : ChatMessages

    @GET("new-api/customer/chat")
    suspend fun searchChatsAsync(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): ChatSearchResult

    @GET("new-api/customer/unread-chats")
    suspend fun getUnreadChatsCountAsync(): UnreadChatsCount

    /**
     * Sends the map as the request body, so only the keys the caller supplies are put.
     */
    @PUT("new-api/customer/chat/{chatId}")
    suspend fun updateChatAsync(
        @Path("chatId") chatId: Int,
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): Response<Unit>

    @PUT("new-api/customer/chat/{chatId}/read")
    suspend fun readChatAsync(
        @Path("chatId") chatId: Int
    ): Response<Unit>

    /**
     * Posts a free-form key/value event under the given device's path.
     */
    @POST("api/v2/devices/{deviceId}/events")
    suspend fun customerEventAsync(
        @Path("deviceId") deviceId: Int,
        @Body jsonData: HashMap<String, Any>
    ): Response<Unit>

    /**
     * The part is nullable, and Retrofit leaves a null part out of the multipart body.
     */
    @Multipart
    @POST("uploadcare")
    suspend fun uploadFileAsync(@Part filePart: MultipartBody.Part?): CloudinaryUpload

    /**
     * Returns the raw body, so the caller parses the time text itself.
     */
    @GET("time")
    suspend fun getServerTimeAsync(): ResponseBody

    //Broadcast
    @GET("new-api/customer/broadcast-chat/{id}")
    suspend fun getBroadcastChatAsync(
        @Path("id") id: Int
    ): Chat

    @GET("new-api/customer/broadcast-chat/{id}/messages")
    suspend fun getBroadcastChatMessagesAsync(
        @Path("id") id: Int,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ) : ChatMessages

    @PUT("new-api/customer/broadcast-chat/{chatId}/read")
    suspend fun readBroadcastChatAsync(
        @Path("chatId") chatId: Int
    ): Response<Unit>

    /**
     * Returns the resulting Chat rather than the sent message, unlike sendMessageAsync.
     */
    @POST("new-api/customer/broadcast-chat/{chatId}/reply")
    override suspend fun replyBroadcastChatAsync(
        @Path("chatId") chatId: Int,
        @Body chat: HashMap<String, Any>
    ): Chat

    /**
     * Unlike the other chat calls, this one targets an agent path, and the map body carries the
     * status fields.
     */
    @PUT("new-api/agent/chat/{id}")
    suspend fun setChatStatusAsync(
        @Path("id") id: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Chat

    /**
     * Reads the whole response body as a String.
     */
    @GET("api/v2/ping")
    suspend fun pingOnlineAsync() : String

    @DELETE("new-api/customer/auth")
    suspend fun logoutAsync(): Response<Unit>

    /**
     * The messages of a chat from the given message on, at most limit of them.
     */
    @GET("new-api/customer/chat/{chatId}/messages/{messageId}")
    suspend fun loadMessages(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Query("limit") limit: Int = 20
    ): NRatingResponse

    /**
     * Hides the chat from the customer's list, or shows it again.
     */
    @PUT("new-api/customer/chat/{chatId}/state")
    suspend fun setChatState(
        @Path("chatId") chatId: Int,
        @Body state: ChatStatePayload
    ): Response<Unit>
}
