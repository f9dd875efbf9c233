/*
 * Declares suspending callbacks run when an item of type T is added or removed.
 */
package com.synevik.library

internal interface AsyncItemHandler<T> {
	suspend fun onItemAdded(item: T)
	suspend fun onItemRemoved(item: T)
}
