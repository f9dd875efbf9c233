package com.synevik.library

/**
 * Marks which stage of a load is in progress.
 */
sealed class LoadState {
    object Idle : LoadState()
    object Loading : LoadState()
    object Loaded : LoadState()
    object Failed : LoadState()
}
