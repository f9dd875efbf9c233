package com.synevik.library

interface ChatController2 {

    fun getSession(): ChatSession

    fun setChannel(channelId: String?)

    fun getUser(): Credentials?
    fun setUser(user: Credentials?)

    /**
     * Both take the id separately from the session passed in.
     */
    fun addMessage(id: String, message: ChatSession)
    fun updateMessage(id: String, message: ChatSession)

    fun getCurrentState(): ChatSession



    /**
     * Resets the controller's held state.
     */
    fun clear()
}
