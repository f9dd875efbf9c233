package com.synevik.library

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Keeps the app credentials and the customer's access and refresh tokens, each pair under the
 * domain it was issued for. The domain of the last stored access token is the current channel.
 */
internal class SecureStoreImpl(
    private val preferences: SharedPreferences,
    private val gson: Gson
) : SecureStore {

    private var channel: String? = preferences.getString(KEY_CHANNEL, null)

    override fun getAccessToken(): AuthToken? = read(KEY_ACCESS + channel)

    override fun getRefreshToken(): AuthToken? = read(KEY_REFRESH + channel)

    override fun setChannel(channelId: String?) {
        channel = channelId
        preferences.edit().putString(KEY_CHANNEL, channelId).apply()
    }

    override fun getCredentials(): Credentials? =
        preferences.getString(KEY_CREDENTIALS, null)?.let { gson.fromJson(it, Credentials::class.java) }

    override fun setCredentials(credentials: Credentials?) {
        preferences.edit().putString(KEY_CREDENTIALS, credentials?.let { gson.toJson(it) }).apply()
    }

    override fun saveAccessToken(domain: String, token: AuthToken?) {
        setChannel(domain)
        write(KEY_ACCESS + domain, token)
    }

    override fun saveRefreshToken(domain: String, token: AuthToken?) = write(KEY_REFRESH + domain, token)

    /** Drops the sessions and the channel; the application's credentials stay for the next one. */
    override fun clear() {
        val credentials = preferences.getString(KEY_CREDENTIALS, null)
        channel = null
        preferences.edit().clear().putString(KEY_CREDENTIALS, credentials).apply()
    }

    private fun read(key: String): AuthToken? =
        preferences.getString(key, null)?.let { gson.fromJson(it, AuthToken::class.java) }

    private fun write(key: String, token: AuthToken?) {
        preferences.edit().putString(key, token?.let { gson.toJson(it) }).apply()
    }

    private companion object {
        const val KEY_CHANNEL = "channel"
        const val KEY_CREDENTIALS = "credentials"
        const val KEY_ACCESS = "access_"
        const val KEY_REFRESH = "refresh_"
    }
}
