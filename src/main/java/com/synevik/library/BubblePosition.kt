/*
 * Enumerates five positions: NONE, FIRST, MIDDLE, LAST and SINGLE.
 */
package com.synevik.library

enum class BubblePosition {
    NONE,
    FIRST,
    MIDDLE,
    LAST,
    SINGLE
}
