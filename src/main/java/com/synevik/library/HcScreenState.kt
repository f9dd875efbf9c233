package com.synevik.library

/**
 * What the chat screen shows: its input, a hint or form, a closed or rated chat, a bot's request,
 * a debug code, or a chat that was just created.
 */
internal sealed class HcScreenState {
    /**
     * The objects are singletons and the classes use reference equality, so `when` matches objects
     * directly and classes with `is`.
     */
    object SHOW_PLACEHOLDER : HcScreenState()
    object HIDE_PLACEHOLDER : HcScreenState()
    object SHOW_HINT : HcScreenState()
    object SHOW_CHAT : HcScreenState()
    object SHOW_INPUT : HcScreenState()
    object SHOW_DELETED : HcScreenState()
    object SHOW_PRE_CHAT_FORM : HcScreenState()
    object FEATURE_ENABLED : HcScreenState()
    object MESSAGING_ALLOWED : HcScreenState()
    object MESSAGING_DISABLED : HcScreenState()
    object CHAT_CLOSED : HcScreenState()
    object CHAT_RATED : HcScreenState()
    /**
     * The agent may be null.
     */
    class ShowRequest(val request: ChatMessage.BotParameters, val agent: HcUserModel?) : HcScreenState()
    class ShowCode(val code: String) : HcScreenState()
    class ChatCreated(val chatId: Int) : HcScreenState()
}
