/*
 * Result listener: override onSuccess or onError; both default to no-ops.
 */
package com.synevik.library.core

abstract class Callback<T> {
    open fun onSuccess(result: T) {}
    open fun onError(message: String) {}
}
