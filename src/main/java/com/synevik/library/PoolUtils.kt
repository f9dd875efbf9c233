/*
 * Reaches RecyclerView internals by reflection: it calls the pool's hidden attach and
 * factorInCreateTime methods and writes a holder's private item view type field.
 */
package com.synevik.library

import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.RecycledViewPool.attachPool() {
    // Any reflection failure is swallowed, so the call does nothing if the method is absent or
    // blocked.
    try {
        RecyclerView.RecycledViewPool::class.java
            .getDeclaredMethod("attach")
            .apply { isAccessible = true }
            .invoke(this)
    } catch (e: Exception) {

    }
}

internal fun PrefetchingViewPool.callFactorInCreateTime(
    viewType: Int,
    createTimeNs: Long
) {
    try {
        // the pool's method takes primitive int and long parameters
        RecyclerView.RecycledViewPool::class.java
            .getDeclaredMethod("factorInCreateTime", Int::class.javaPrimitiveType, Long::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .invoke(this, viewType, createTimeNs)
    } catch (e: Exception) {

    }
}

internal fun RecyclerView.ViewHolder.setItemViewType(
    viewType: Int
) = run {
    // Unlike the pool helpers, a failure here reaches the caller.
    try {
        RecyclerView.ViewHolder::class.java
            .getDeclaredField("mItemViewType")
            .apply { isAccessible = true }
            .set(this, viewType)
    } catch (t: Throwable) {
        throw t
    }
}

/**
 * Reads back the value set above.
 */
internal fun RecyclerView.ViewHolder.itemViewTypeOf(): Int = itemViewType
