package com.synevik.library

/**
 * Where a bubble sits within a run of messages; SINGLE means a run of one.
 */
internal enum class BubblePosition {
    NONE,
    FIRST,
    MIDDLE,
    LAST,
    SINGLE
}
