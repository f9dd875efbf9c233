package com.synevik.library.core

/**
 * The SDK's public entry object. The host app reads the SDK's state and events from the
 * broadcasts HC_STATE and HC_EVENTS, whose extras hold these types.
 */
object SyneVik {

    enum class State {
        IDLE,
        LOADING,
        READY,
        HIDDEN,
        ERROR_BLOCKED_USER,
        ERROR_INITIALIZATION;

        val isError: Boolean get() = this == ERROR_BLOCKED_USER || this == ERROR_INITIALIZATION
    }

    enum class Event {
        ON_UNREAD_COUNT_CHANGED,
        MESSAGE_SENDING,
        ON_FIREBASE_NOTIFICATION,
        SCREEN_OPENED,
        SCREEN_CLOSED,
        ON_IMAGE_URL,
        ON_ANY_OTHER_URL
    }

    enum class Screen {
        CHATS_LIST,
        PRE_CHAT_FORM,
        FILE_PICKER,
        IMAGE_PREVIEW
    }
}
