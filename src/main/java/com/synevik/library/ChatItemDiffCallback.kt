/*
 * Compares two chat lists for DiffUtil: items match by chatId and contents by equality. Each
 * changed pair is reported as a ChangePayload holding both versions.
 */
package com.synevik.library

import androidx.recyclerview.widget.DiffUtil

internal class ChatItemDiffCallback(
    private val oldList: List<ChatItem>,
    private val newList: List<ChatItem>
) : DiffUtil.Callback() {

    /**
     * Carries the old and new item of a pair that matched by chatId but differed in content.
     */
    class ChangePayload(val oldItem: ChatItem, val newItem: ChatItem)

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].chatId == newList[newItemPosition].chatId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return ChangePayload(
            oldItem = oldList[oldItemPosition],
            newItem = newList[newItemPosition]
        )
    }
}
