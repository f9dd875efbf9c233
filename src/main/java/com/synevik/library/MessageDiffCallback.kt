/*
 * Tells DiffUtil how two ChatMessage lists differ. Rows are treated as the same message when
 * isSameMessage says so, and their content counts as unchanged only when the two messages are
 * equal.
 */
package com.synevik.library

import androidx.recyclerview.widget.DiffUtil

internal class MessageDiffCallback(
    private val oldList: List<ChatMessage>,
    private val newList: List<ChatMessage>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].isSameMessage(newList[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

}
