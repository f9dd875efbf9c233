package com.synevik.library

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The suspending factory may return null instead of a view holder.
 */
internal interface Prefetcher {
    suspend fun loadItems(
        startPosition: Int,
        count: Int,
        factory: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder?
    )
}
