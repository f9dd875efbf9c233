/*
 * Keeps chat feature flags, per-application chat settings and HCOptions in one SharedPreferences
 * instance, with objects stored as Gson JSON strings. Each write uses apply, so it is queued and
 * the method returns without waiting for it to reach disk. The defaults differ by flag:
 * attachments and branding are off until set, while chat rating, end chat, app, chat and sound
 * default to on.
 */
package com.synevik.library

import android.content.SharedPreferences

import com.google.gson.Gson
import com.synevik.library.core.options.HCOptions

internal class SettingsStoreImpl(
    private val preferences: SharedPreferences,
    private val gson: Gson
) : SettingsStore {
    override fun setAttachmentsEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("attachments", enabled).apply()
    }

    override fun isAttachmentsEnabled(): Boolean {
        return preferences.getBoolean("attachments", false)
    }

    override fun setBrandingEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("branding", enabled).apply()
    }

    override fun isBrandingEnabled(): Boolean {
        return preferences.getBoolean("branding", false)
    }

    override fun setChatRatingEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("chat_rating", enabled).apply()
    }

    override fun isChatRatingEnabled(): Boolean {
        return preferences.getBoolean("chat_rating", true)
    }

    override fun setEndChatAllowed(allowed: Boolean) {
        preferences.edit().putBoolean("end_chat", allowed).apply()
    }

    override fun isEndChatAllowed(): Boolean {
        return preferences.getBoolean("end_chat", true)
    }

    override fun setAppEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("app_enabled", enabled).apply()
    }

    override fun isAppEnabled(): Boolean {
        return preferences.getBoolean("app_enabled", true)
    }

    override fun setChatEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("chat_enabled", enabled).apply()
    }

    override fun isChatEnabled(): Boolean {
        return preferences.getBoolean("chat_enabled", true)
    }

    /**
     * No setter here writes "sound", so this reads true unless the key is written elsewhere.
     */
    override fun isSoundOn(): Boolean {
        return preferences.getBoolean("sound", true)
    }

    /**
     * Each application id gets its own key, e.g. id 7 is stored under "application7"; passing null
     * state writes a null value, which SharedPreferences treats as removing the key.
     */
    override fun saveApplication(applicationId: Int, state: ChatSettingsResponse?) {
        preferences.edit().putString(
            "application$applicationId",
            if (state != null) gson.toJson(state) else null
        ).apply()
    }

    override fun getApplication(applicationId: Int): ChatSettingsResponse? {
        val state = preferences.getString("application$applicationId", null)
        return if (state != null) gson.fromJson(state, ChatSettingsResponse::class.java) else null
    }

    override fun saveOptions(options: HCOptions?) {
        // A null argument leaves any options already stored untouched.
        if (options == null) return
        preferences.edit().putString("options_data", gson.toJson(options)).apply()
    }

    override fun getOptions(): HCOptions? {
        val data = preferences.getString(
            "options_data",
            null
        )
        // Missing data makes fromJson return null, and malformed JSON is caught, so callers get
        // null in both cases instead of an exception.
        return try {
            val options = gson.fromJson(
                data, HCOptions::class.java
            )
            options?.apply {
                theme = theme
                // The theme is invalidated on each freshly parsed options object before it is
                // returned.
                theme.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Wipes every key in this preferences file, including the stored application settings and
     * options.
     */
    override fun clear() {
        preferences.edit().clear().apply()
    }
}
