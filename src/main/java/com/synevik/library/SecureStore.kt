package com.synevik.library

internal interface SecureStore {

    fun getSession(): AuthToken?

    fun setChannel(channelId: String?)

    fun getUser(): Credentials?
    fun setUser(user: Credentials?)

    /**
     * Both take the id separately from the session passed in.
     */
    fun addMessage(id: String, message: AuthToken?)
    fun updateMessage(id: String, message: AuthToken?)

    fun getCurrentState(): AuthToken?



    /**
     * Resets the controller's held state.
     */
    fun clear()
}
