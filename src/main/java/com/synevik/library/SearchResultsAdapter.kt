/*
 * Shows knowledge-base search results as a list with one count header followed by one card per
 * result. setItems puts a placeholder at index 0, so position 0 is always the header and every
 * later position maps straight to items. As an OffsetProvider it gives the spacing decoration zero
 * side offsets and a bottom gap for each row. Each card click is passed to listener together with
 * the item bound there.
 */
package com.synevik.library

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class SearchResultsAdapter(
    private val context: Context,
    private val addBottomMargin: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingItemDecoration.OffsetProvider {
    /**
     * Bottom gap under every row, except under the last one when addBottomMargin is set.
     */
    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
    private val items = mutableListOf<KbListItem>()

    // The last item gets a larger fixed offset when addBottomMargin is set
    override fun getStartOffset(position: Int) = 0

    override fun getEndOffset(position: Int) = 0

    override fun getBottomOffset(position: Int): Int {
        // itemCount includes the header. With no results the header itself is last and gets the 26
        // dp gap. With 3 results the list holds 4 rows, so the gap goes to position 3.
        return if (addBottomMargin && position == itemCount - 1) context.dpToPx(26) else itemMargin
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header gets items.lastIndex, which equals the number of real results because of the
        // placeholder. For example, 3 results give a list of 4 and a count of 3, and an empty
        // result gives a count of 0.
        when (holder.itemViewType) {
            ITEM_VIEW_TYPE -> (holder as SearchItemViewHolder).bind(items[position], theme, listener)
            else -> (holder as SearchHeaderViewHolder).bindCount(
                (items.lastIndex),
                theme
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_VIEW_TYPE -> SearchItemViewHolder(
                inflater.inflate(
                    R.layout.item_hckb_search_item,
                    parent,
                    false
                )
            )
            else -> SearchHeaderViewHolder(inflater.inflate(R.layout.item_hckb_search_header, parent, false))
        }
    }

    fun setItems(data: List<KbListItem>) {
        items.clear()
        items.addAll(data)
        // Inserted after the results so it becomes index 0 and shifts each result up one position,
        // matching getItemViewType's header at position 0. Without it the first result would be
        // bound as the header.
        items.add(0, KbListItem.EMPTY)
        // Full refresh, since both the rows and the header count change together.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (position == 0) HEADER_VIEW_TYPE else ITEM_VIEW_TYPE

    class SearchHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCount(count: Int, theme: HCTheme.CardTitleDescriptionTheme) {
            val titleView = itemView.findViewById<TextView>(R.id.title)
            // count is passed twice: once to pick the plural form and once as the format argument
            // for the number shown.
            titleView.text = titleView.context.resources.getQuantityString(
                R.plurals.hckb_search_result,
                count, count
            )
            titleView.setTextColor(theme.titleColor)
        }
    }

    class SearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = SearchItemBinding.bind(itemView)

        /**
         * Returns the description view. The view is hidden when the description is null or blank,
         * as for section items, which pass none, so an empty line takes no space.
         */
        fun bindTexts(title: CharSequence, description: CharSequence? = null): AppCompatTextView = with(binding) {
            this.title.text = title
            val textView = this.description
            textView.text = description
            textView.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
            textView
        }

        fun bind(
            item: KbListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnItemClickListener
        ) {
            // Only the texts and icon depend on the item kind. EMPTY binds nothing, since it only
            // sits at position 0, which uses SearchHeaderViewHolder.
            when (item) {
                is KbListItem.CategoryItem -> {
                    bindTexts(item.category.title, item.category.description)
                    setIcon(R.drawable.ic_folder)
                }
                is KbListItem.SectionItem -> {
                    bindTexts(item.section.title)
                    setIcon(R.drawable.ic_bookmark)
                }
                is KbListItem.ArticleItem -> {
                    bindTexts(item.article.title, item.article.description)
                    setIcon(R.drawable.ic_drive_file)
                }
                KbListItem.EMPTY -> Unit
            }

            binding.title.setTextColor(theme.titleAccentColor)
            binding.description.setTextColor(theme.descriptionColor)
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            // SRC_IN replaces the icon's own colors with titleColor while keeping its shape,
            // whereas the title text uses titleAccentColor.
            binding.icon.setColorFilter(
                PorterDuffColorFilter(
                    theme.titleColor,
                    PorterDuff.Mode.SRC_IN
                )
            )

            // Set on every bind, replacing the listener left from the holder's previous item, so a
            // recycled row reports the item it now shows.
            binding.root.setOnClickListener {
                listener.onItemClick(item)
            }
        }

        private fun setIcon(@DrawableRes id: Int) {
            binding.icon.setImageResource(id)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: KbListItem)
    }

    companion object {
        private const val HEADER_VIEW_TYPE = 0
        private const val ITEM_VIEW_TYPE = 1
    }
}
