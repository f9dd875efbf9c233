/*
 * A RecyclerView adapter base that tracks selected items. At construction it restores a selection
 * by matching each item's url against the given paths, and it reports the selected urls. selectAll
 * and clearSelection refresh the whole list, while toggleSelection leaves the refresh to the
 * caller.
 */
package com.synevik.library

import androidx.recyclerview.widget.RecyclerView

abstract class SelectableAdapter<VH: RecyclerView.ViewHolder, T: SelectableItem>(items: List<T>, selectedPaths: List<String>): RecyclerView.Adapter<VH>() {
    private val selectedItems: ArrayList<T> = arrayListOf()
    protected var items: List<T> = items

    init {
        restoreSelection(selectedPaths)
    }

    private fun restoreSelection(paths: List<String>?) {
        if (paths==null) return
        items.forEach {
            paths.forEach { path ->
                if (it.url==path) selectedItems.add(it)
            }
        }
    }

    /**
     * Only proxies items. Setting it neither changes the selection nor notifies the adapter.
     */
    var filteredItems: List<T>
        get() = items
        set(items) {
            this.items = items
        }

    open val selectedCount: Int
        get() = selectedItems.size

    val chosenFilePaths: ArrayList<String>
        get() {
            val result: ArrayList<String> = arrayListOf()
            // Items with a null url are skipped, so the returned path count can be lower than
            // selectedCount.
            val pairs = selectedItems.asSequence().map { it.url }.filterNotNull().toList()
            result.addAll(pairs)
            return result
        }

    fun selectAll(){
        selectedItems.clear()
        selectedItems.addAll(items)
        notifyDataSetChanged()
    }

    open fun toggleSelection(item: T){
        // Membership uses the equals of T, and remove drops the first equal entry.
        if (selectedItems.contains(item))
            selectedItems.remove(item)
        else
            selectedItems.add(item)
    }

    open fun isSelected(item: T): Boolean {
        return selectedItems.contains(item)
    }

    open fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

}
