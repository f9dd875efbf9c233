/*
 * Shows a list of menu entries in a RecyclerView, each row with an optional icon and a title
 * styled by the colors and typeface given to the adapter. setItems replaces the whole list and
 * redraws every row, and tapping a row hands its entry to the listener.
 */
package com.synevik.library

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class OptionsAdapter(
    private val iconColor: Int,
    val textColor: Int,
    private val typeface: Typeface?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    private val items = mutableListOf<MenuEntry>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            OptionsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    fun setItems(data: List<MenuEntry>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: OptionsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MenuEntry, listener: OnItemClickListener) {
            binding.icon.apply {
                item.iconRes?.let { setImageResource(it) }
                setColorFilter(resolveColor(iconColor))
                // A row without an icon resource hides the icon with GONE, so it takes no space.
                visibility =
                    if (item.iconRes != null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            // The string resource wins when it is set, and the plain title is used only when
            // titleRes is null.
            val title = item.titleRes?.let {
                binding.root.context.getString(it)
            } ?: item.title
            binding.text.apply {
                typeface = this@OptionsAdapter.typeface
                text = title
                setTextColor(resolveColor(this@OptionsAdapter.textColor))
            }
            // A new click listener is set on each bind, so a recycled row reports the entry it
            // shows now.
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: MenuEntry)
    }

}
