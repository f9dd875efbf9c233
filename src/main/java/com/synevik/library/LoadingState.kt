/*
 * Describes a load as succeeded with a value, still loading, or failed. The last two hold no
 * value, so they fit any LoadingState<T>.
 */
package com.synevik.library

sealed class LoadingState<out T>(error: String?) {
    class Success<out T>(val value: T, error: String? = null) : LoadingState<T>(error)
    class Loading(error: String?) : LoadingState<Nothing>(error)
    class Failure(error: String?, details: String?) : LoadingState<Nothing>(error)
}
