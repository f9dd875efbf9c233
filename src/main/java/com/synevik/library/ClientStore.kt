package com.synevik.library

import com.synevik.library.core.models.user.HCUser

/**
 * The customer's own records: the user, its ids on the server and the last chat shown.
 */
internal interface ClientStore {
    fun saveUser(user: HCUser?)
    fun getUser(): HCUser?
    fun getChatScreen(): String?
    fun setChatScreen(chatScreen: String?)
    fun setUserModelId(userModelId: String?)
    fun getUserModelId(): String?
    fun clearUserModelId()
    fun getUserId(): Int?
    fun setUserId(userId: Int?)
    /**
     * An unset device id reads as -1, while getUserId and getLastChat return null when unset.
     */
    fun getDeviceId(): Int
    fun setDeviceId(deviceId: Int)
    /**
     * The device id, and whether it was new or changed at its last save.
     */
    fun getDeviceIdWithLiveInfo(): Pair<Int, Boolean>
    fun setLastChat(lastChatId: Int?)
    fun getLastChat(): Int?
    fun isLastChatBroadcast(): Boolean
    fun setLastChatBroadcast(last: Boolean)
    /**
     * When all is false, the device id and its flag are kept.
     */
    fun clearStorage(all: Boolean)
}
