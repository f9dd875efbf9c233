package com.synevik.library

/**
 * Singleton states carry no data; compare them by identity or with when.
 */
sealed class SealedState {
    object Idle : SealedState()
    object Loading : SealedState()
    object Success : SealedState()
    object Error : SealedState()
}
