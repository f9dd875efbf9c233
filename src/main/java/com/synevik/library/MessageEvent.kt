package com.synevik.library

/** A change to one message of the open chat. */
internal sealed class MessageEvent(val message: ChatMessage) {
    /**
     * Each subclass only marks the kind of change. The message is held by the base class.
     */
    class Added(message: ChatMessage) : MessageEvent(message)
    class Changed(message: ChatMessage) : MessageEvent(message)
    class Deleted(message: ChatMessage) : MessageEvent(message)
}
