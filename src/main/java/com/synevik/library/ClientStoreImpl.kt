/*
 * Keeps the customer's records in SharedPreferences under fixed keys. The user is stored as Gson
 * JSON, and ids and the last chat are stored as ints, with -1 meaning none. Every write goes
 * through edit() and apply(), so it lands asynchronously. setDeviceId also records whether the id
 * changed, and getDeviceIdWithLiveInfo returns that flag with the id. clearStorage either wipes
 * the whole file or drops only the customer's keys.
 */
package com.synevik.library

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.core.models.user.HCUser

internal class ClientStoreImpl(
    private val preferences: SharedPreferences,
    private val gson: Gson
) : ClientStore {

    override fun saveUser(user: HCUser?) {
        // A null user leaves the stored one in place; only clearStorage removes it.
        if (user != null) {
            preferences.edit().putString(KEY_USER, gson.toJson(user)).apply()
        }
    }

    override fun getUser(): HCUser? {
        val userJson = preferences.getString(KEY_USER, null) ?: return null
        return gson.fromJson(userJson, HCUser::class.java)
    }

    override fun getChatScreen(): String? = preferences.getString(KEY_CHAT_SCREEN, null)

    override fun setUserModelId(userModelId: String?) {
        // A blank id counts as none, so it removes the stored id rather than saving an empty
        // string.
        val safeId = if (userModelId.isNullOrBlank()) null else userModelId
        if (safeId != null) {
            preferences.edit().putString(KEY_USER_MODEL_ID, safeId).apply()
        } else {
            clearUserModelId()
        }
    }

    override fun isLastChatBroadcast(): Boolean = preferences.getBoolean(KEY_LAST_CHAT_BROADCAST, false)

    /**
     * setUserId stores null as -1, so any negative value reads back as null.
     */
    override fun getUserId(): Int? = preferences.getInt(KEY_USER_ID, -1).let { if (it < 0) null else it }

    override fun getUserModelId(): String? = preferences.getString(KEY_USER_MODEL_ID, null)

    /**
     * Unlike the user id, the -1 default is returned as it is when no device id is stored.
     */
    override fun getDeviceId(): Int = preferences.getInt(KEY_DEVICE_ID, -1)

    override fun clearUserModelId() {
        preferences.edit().remove(KEY_USER_MODEL_ID).apply()
    }

    override fun setUserId(userId: Int?) {
        preferences.edit().putInt(KEY_USER_ID, userId ?: -1).apply()
    }

    override fun setDeviceId(deviceId: Int) {
        val edit = preferences.edit()
        val currentDeviceId = getDeviceId()
        // The flag is set when no id was stored or the id differs (stored 5, then set 7); setting
        // 5 again over 5 removes it.
        if (currentDeviceId == -1 || currentDeviceId != deviceId) {
            edit.putBoolean(KEY_DEVICE_ID_LIVE_INFO, true)
        } else {
            edit.remove(KEY_DEVICE_ID_LIVE_INFO)
        }
        // The id and its flag are applied in one edit.
        edit.putInt(KEY_DEVICE_ID, deviceId).apply()
    }

    override fun setLastChat(lastChatId: Int?) {
        preferences.edit().putInt(KEY_LAST_CHAT, lastChatId ?: -1).apply()
    }

    override fun getLastChat(): Int? = preferences.getInt(KEY_LAST_CHAT, -1).let { if (it < 0) null else it }

    override fun setLastChatBroadcast(last: Boolean) {
        preferences.edit().putBoolean(KEY_LAST_CHAT_BROADCAST, last).apply()
    }

    override fun getDeviceIdWithLiveInfo(): Pair<Int, Boolean> =
        getDeviceId() to preferences.getBoolean(KEY_DEVICE_ID_LIVE_INFO, false)

    override fun setChatScreen(chatScreen: String?) {
        preferences.edit().putString(KEY_CHAT_SCREEN, chatScreen).apply()
    }

    /**
     * With all false, the device id and its live flag are kept, so they outlive the customer's
     * data.
     */
    override fun clearStorage(all: Boolean) {
        if (all) {
            preferences.edit().clear().apply()
        } else {
            preferences.edit()
                .remove(KEY_USER)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_MODEL_ID)
                .remove(KEY_CHAT_SCREEN)
                .remove(KEY_LAST_CHAT)
                .remove(KEY_LAST_CHAT_BROADCAST)
                .apply()
        }
    }

    companion object {
        private const val KEY_USER = "user"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_MODEL_ID = "user_model_id"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_CHAT_SCREEN = "chat_screen"
        private const val KEY_LAST_CHAT = "last_chat"
        private const val KEY_LAST_CHAT_BROADCAST = "last_chat_broadcast"
        private const val KEY_DEVICE_ID_LIVE_INFO = "device_id_live_info"
    }

}
