package com.synevik.library

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Builds view holders ahead of use in a scratch parent and hands each one on with the nanoseconds
 * its creation took; a type once prefetched is built again whenever it is asked for.
 */
internal class ItemRecycler(
    context: Context,
    private val scope: CoroutineScope,
    private val onCreated: (RecyclerView.ViewHolder, Long) -> Unit
) {
    /**
     * This scratch parent is never attached. It only serves as the parent argument of the
     * creators.
     */
    private val parent = FrameLayout(context)
    private val creators = mutableMapOf<Int, suspend (ViewGroup, Int) -> RecyclerView.ViewHolder>()
    private val jobs = mutableListOf<Job>()

    fun prefetchViews(creator: suspend (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder, viewType: Int, count: Int) {
        creators[viewType] = creator
        // Each job is kept so cancel() can stop it. Every launch creates count holders in turn.
        jobs += scope.launch { repeat(count) { create(viewType, creator) } }
    }

    /**
     * A type never prefetched, or removed by clear(), does nothing.
     */
    fun fetchForType(viewType: Int) {
        val creator = creators[viewType] ?: return
        jobs += scope.launch { create(viewType, creator) }
    }

    /**
     * The time measured includes any time the creator spends suspended.
     */
    private suspend fun create(viewType: Int, creator: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder) {
        val start = System.nanoTime()
        val holder = creator(parent, viewType)
        holder.setItemViewType(viewType)
        onCreated(holder, System.nanoTime() - start)
    }

    /**
     * Jobs already running are not stopped here, only future fetches.
     */
    fun clear() {
        creators.clear()
    }

    fun cancel() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }
}
