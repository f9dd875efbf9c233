package com.synevik.library

/** What the in-chat debug tools ask the chat screen to show. */
sealed class BotAction {
    /**
     * The class is sealed, so a when over these actions covers every case without an else branch.
     */
    object Offline : BotAction()
    object Online : BotAction()
    object RatingHide : BotAction()
    object RatingShow : BotAction()
}

/** Messages the in-chat debug tools add to the chat, such as the customer's data. */
sealed class BotEvent {
    class Messages(val messages: List<ChatMessage>) : BotEvent()
}
