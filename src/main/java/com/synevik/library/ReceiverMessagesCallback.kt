/*
 * Adapts a ChatFragment receiver into a one-argument function that forwards each message loading
 * state to onGotMessagesContinues. The receiver is cast to ChatFragment on every call, so any
 * other receiver fails when invoked.
 */
package com.synevik.library

import kotlin.jvm.internal.AdaptedFunctionReference

internal class ReceiverMessagesCallback(receiver: Any?) :
    AdaptedFunctionReference(
        1,
        receiver,
        ChatFragment::class.java,
        "onGotMessagesContinues",
        "onGotMessagesContinues(Lcom/synevik/library/repository/models/LoadingState;)Z",
        8,
    ),
    (LoadingState<List<ChatMessage>>) -> Any? {
    override fun invoke(loadingState: LoadingState<List<ChatMessage>>) {
        onGotMessages(loadingState)
    }

    fun onGotMessages(loadingState: LoadingState<List<ChatMessage>>) {
        (receiver as ChatFragment).onGotMessagesContinues(loadingState)
    }
}
