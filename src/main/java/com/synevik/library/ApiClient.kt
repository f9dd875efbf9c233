/*
 * Gives the library one suspend entry point for its remote calls, forwarding each request to one
 * of the injected API interfaces. Most methods run the call inside retry, some with an explicit
 * attempt count, then either return the response as is or unwrap its data field. Request bodies
 * for events, ratings and chat updates are built here as maps before the call. The class holds no
 * mutable state, so its methods can be called in any order from coroutines.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import okhttp3.MultipartBody

/**
 * Two HcApi instances split the work: apiDevice serves chat, message, event and session calls,
 * while apiProduct serves application settings, departments and device registration.
 */
internal class ApiClient(
    private val apiDevice: HcApi,
    private val apiProduct: HcApi,
    private val kbApi : KbApi,
    private val botApi : BotApi
) {

    /**
     * The ping is sent once with no retry, so a failure reaches the caller on the first attempt.
     */
    suspend fun pingOnline() {
        apiDevice.pingOnlineAsync()
    }

    suspend fun getKbArticlePreview(id: Int) : ArticleInfo {
        // Passes an explicit attempt count of 5, and the response is returned whole rather than
        // unwrapped through data as getKbArticle does.
        val response = retry(5) {
            kbApi.getKbArticlePreviewAsync(id)
        }
        return response
    }

    suspend fun getKbCategory(id: Int) : KbCategory {
        return retry {
            kbApi.getKbCategoryAsync(id)
        }.data
    }

    suspend fun getApplication(id: Int) : ChatSettingsResponse {
        return retry {
            apiProduct.getApplicationAsync(id)
        }
    }

    suspend fun loadDepartments(id: Int) : DepartmentsData {
        return retry { apiProduct.loadDepartments(id) }.data
    }

    suspend fun setAutoMessageClicked(id: Int) {
        retry {
            apiDevice.setAutoMessageClickedAsync(id)
        }
    }

    suspend fun openAutoMessage(id: Int) {
        retry {
            apiDevice.openAutoMessageAsync(id)
        }
    }

    suspend fun setAutoMessageReplied(id: Int) {
        retry {
            apiDevice.setAutoMessageRepliedAsync(id)
        }
    }

    suspend fun setManualMessageClicked(id: Int) {
        retry {
            apiDevice.setManualMessageClickedAsync(id)
        }
    }

    suspend fun openManualMessage(id: Int) {
        retry {
            apiDevice.openManualMessageAsync(id)
        }
    }

    suspend fun setManualMessageReplied(id: Int) {
        retry {
            apiDevice.setManualMessageRepliedAsync(id)
        }
    }

    suspend fun sendCustomerEvent(id: Int, eventName: String, eventAttributes: Map<String, Any>) : String {
        // The timestamp is taken once, before retrying, so every attempt reports the same
        // created_at value instead of the time of that attempt.
        val attributes = hashMapOf<String, Any>(
            "name" to eventName,
            "created_at" to getNow().formatTimestamp(),
            "data" to eventAttributes
        )
        retry {
            // The body sent has the shape {"data": [{"attributes": {"name", "created_at",
            // "data"}}]}, carrying exactly one event per call.
            val data = hashMapOf<String, Any>("attributes" to attributes)
            apiDevice.customerEventAsync(id, hashMapOf("data" to arrayOf(data)))
        }
        // Returns the event name it was given, not anything read from the response; reaching this
        // line only means the call did not throw.
        return eventName
    }

    suspend fun getUnreadChatsCount() : Int {
        return retry { apiDevice.getUnreadChatsCountAsync() }.data.count
    }

    suspend fun getChat(id: Int) : Chat {
        return retry { apiDevice.getChatAsync(id) }
    }

    suspend fun getKbArticle(id: Int) : ArticleInfo {
        return retry { kbApi.getKbArticleAsync(id) }.data
    }

    suspend fun logout() {
        retry { apiDevice.logoutAsync() }
    }

    suspend fun getBroadcastChat(id: Int) : Chat {
        return retry { apiDevice.getBroadcastChatAsync(id) }
    }

    suspend fun getChatMessages(id: Int, params: HashMap<String, Any>): ChatMessages {
        return retry { apiDevice.getChatMessagesAsync(id, params) }
    }

    suspend fun updateChatRating(id: Int, rating: Int) {
        // Shares updateChatAsync with updateChatStatus, and only the single key in the map differs
        // between the two.
        val params = hashMapOf<String, Int>(
            "rating" to rating
        )
        retry { apiDevice.updateChatAsync(id, params) }
    }

    suspend fun updateChatStatus(id: Int) {
        // Always sends the fixed value 5 under "status"; no other status can be set through this
        // method.
        val params = hashMapOf<String, Int>(
            "status" to 5
        )
        retry { apiDevice.updateChatAsync(id, params) }
    }

    suspend fun updateUser(id: Int, data: NDeviceRequest): NDeviceResponse {
        return retry { apiDevice.updateUserAsync(id, data) }
    }

    suspend fun registerDevice(data: NDeviceRequest) : NDeviceResponse {
        return retry { apiProduct.registerDeviceAsync(data) }
    }

    suspend fun searchChats(params: HashMap<String, Any>): List<ChatModel> {
        return retry { apiDevice.searchChatsAsync(params) }.data
    }

    suspend fun setChatActive(id: Int, isActive: Boolean) {
        retry {
            // The flag is inverted before sending, so isActive false sends deleted true and
            // isActive true sends deleted false.
            apiDevice.setChatState(
                id,
                ChatStatePayload(
                    deleted = !isActive
                )
            )
        }
    }

    suspend fun getBroadcastChatMessages(id: Int, params: HashMap<String, Any>): ChatMessages {
        return retry { apiDevice.getBroadcastChatMessagesAsync(id, params) }
    }

    suspend fun getKbCategories() : List<KbCategory> {
        return retry { kbApi.getKbCategoriesAsync() }.data
    }

    suspend fun searchKbArticles(searchQuery: String): SearchResponse {
        return retry {
            kbApi.searchKbArticlesAsync(hashMapOf("searchQuery" to searchQuery))
        }
    }

    suspend fun loadMessages(chatId: Int, messageId: Int, limit: Int) : NRatingResponse {
        return retry(3) {
            // A positive limit is forwarded, while zero or a negative value falls back to the
            // overload without a limit, so limit 0 calls loadMessages(chatId, messageId).
            if (limit > 0)
                apiDevice.loadMessages(chatId, messageId, limit)
            else
                apiDevice.loadMessages(chatId, messageId)
        }
    }

    /**
     * Tried as often as retry's default allows; the last failure propagates to the caller.
     */
    suspend fun rateKbArticle(id: Int, mark: Int): NRatingResponse {
        return retry { kbApi.rateKbArticleAsync(id, hashMapOf("type" to mark)) }
    }

    suspend fun readChat(id: Int, isBroadcast: Boolean) {
        // Broadcast and regular chats are marked read through separate endpoints, and the choice
        // is made again on each attempt.
        retry { if (isBroadcast) apiDevice.readBroadcastChatAsync(id) else apiDevice.readChatAsync(id) }
    }

    suspend fun updateMessage(chatId: Int, messageId: Int, request: UpdateMessageRequest): MessageQuery? {
        // The message() of the retried result is returned, and the caller must handle it being
        // null.
        return retry { apiDevice.updateMessageAsync(chatId, messageId, request) }.message()
    }

    suspend fun uploadFile(file: MultipartBody.Part): CloudinaryUpload {
        // The upload is not wrapped in retry, so it is attempted once and any failure propagates
        // to the caller immediately.
        return apiDevice.uploadFileAsync(file)
    }
}
