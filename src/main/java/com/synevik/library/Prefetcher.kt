package com.synevik.library

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates view holders ahead of use; the suspending creator makes each one.
 */
internal interface Prefetcher {
    suspend fun prefetch(
        target: Int,
        actualSize: Int,
        creator: suspend (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder
    )
}
