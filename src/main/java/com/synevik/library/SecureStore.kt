package com.synevik.library

/**
 * Holds the tokens, credentials and channel id. Every setter accepts null, and every getter may
 * return null.
 */
internal interface SecureStore {

    fun getAccessToken(): AuthToken?

    fun setChannel(channelId: String?)

    fun getCredentials(): Credentials?
    fun setCredentials(credentials: Credentials?)

    /**
     * Both take the domain the token was issued for separately from the token.
     */
    fun saveAccessToken(domain: String, token: AuthToken?)
    fun saveRefreshToken(domain: String, token: AuthToken?)

    fun getRefreshToken(): AuthToken?



    /**
     * Drops the stored sessions.
     */
    fun clear()
}
