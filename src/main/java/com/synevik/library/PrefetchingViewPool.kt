/*
 * Extends RecyclerView's pool so holders can be built ahead of time by an ItemRecycler running in
 * the given scope. Holders the recycler produces come back through putViewFromCreator and are
 * stored like any recycled view. A miss in getRecycledView asks the recycler to fetch more of that
 * type.
 */
package com.synevik.library

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope

class PrefetchingViewPool(
    context: Context,
    coroutineScope: CoroutineScope
) : RecyclerView.RecycledViewPool(), Prefetcher {

    private val itemRecycler = ItemRecycler(context, coroutineScope) { holder, id ->
        putViewFromCreator(holder, id)
    }

    override fun clear() {
        itemRecycler.clear()
        super.clear()
    }

    override fun getRecycledView(viewType: Int): RecyclerView.ViewHolder? {
        val recycledView = super.getRecycledView(viewType)
        if (recycledView == null) {
            // The miss still returns null, so RecyclerView creates this holder itself.
            itemRecycler.fetchForType(viewType)
        }
        return recycledView
    }

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        // Each put caps its type at 20, so of 30 prefetched text holders the pool keeps at most 20
        // and RecyclerView's pool drops the rest.
        setMaxRecycledViews(scrap.itemViewType, 20)
        super.putRecycledView(scrap)
    }

    override suspend fun prefetch(
        target: Int,
        actualSize: Int,
        creator: suspend (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder
    ) {
        // A zero or negative count throws IllegalArgumentException.
        require(actualSize > 0)

        itemRecycler.prefetchViews(creator, target, actualSize)
    }

    fun releaseAll() {
        itemRecycler.cancel()
        clear()
    }

    private fun putViewFromCreator(holder: RecyclerView.ViewHolder, id: Long) {
        callFactorInCreateTime(holder.itemViewTypeOf(), id)
        putRecycledView(holder)
    }
}
