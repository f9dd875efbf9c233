/*
 * Enumerates four presence states, including two distinct typing states.
 */
package com.synevik.library

enum class PresenceStatus {
    ONLINE,
    OFFLINE,
    TYPING,
    SOMEONE_TYPING
}
