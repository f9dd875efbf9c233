/*
 * Shows a knowledge-base category as one list of plain text rows, each styled by its layoutType.
 * Type 0 is the header, with its title and description, and type 1 is a section title; both are
 * bold. Type 3 is a "more articles" row, and any other type is an article. items holds the full
 * list from updateItems, and visibleItems filters it on each read, using the sections opened so
 * far. A tap on a "more" row opens its section in place. A tap on any other row except a section
 * title goes to the listener.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

/**
 * A knowledge-base category's page: its header, its sections with their first articles, a row
 * that shows a section's other articles, and the category's own articles.
 */
internal class CategoriesDetailsAdapter(
    private val context: Context,
    private val isCompactMode: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnCategoryItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingItemDecoration.OffsetProvider {

    interface OnCategoryItemClickListener {
        fun onItemClick(item: CollectionItem)
    }

    private var items: List<CollectionItem> = emptyList()
    /**
     * Ids of sections whose hidden articles have been opened; only a tap on a type 3 row adds to
     * it.
     */
    private val expandedSections = mutableSetOf<Int>()
    /**
     * Hidden rows show only once their section is open, and that section's "more" row then drops
     * out. Example: in section 7, two gone articles and a more row give one row before the tap;
     * after it they give two rows.
     */
    private val visibleItems: List<CollectionItem>
        get() = items.filter { !it.gone || it.parentSectionId in expandedSections }
            .filterNot { it.layoutType == 3 && it.parentSectionId in expandedSections }

    fun updateItems(list: List<CollectionItem>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Returns the position of the section's title row among the visible rows, or -1 if no such row
     * is visible.
     */
    fun findPositionOfSection(sectionId: Int): Int = visibleItems.indexOfFirst { it.layoutType == 1 && it.sectionId == sectionId }

    /**
     * Every row but the first gets 4 dp at its start; compact mode gives no row any.
     */
    override fun getStartOffset(position: Int) = if (position == 0 || isCompactMode) 0 else context.dpToPx(4)

    override fun getEndOffset(position: Int) = 0

    override fun getItemCount() = visibleItems.size

    override fun getItemViewType(position: Int) = visibleItems[position].layoutType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type shares this one TextView with 16 dp side and 8 dp vertical padding; bind
        // sets colour and typeface for each type.
        val view = TextView(parent.context).apply {
            val padding = context.dpToPx(16)
            setPadding(padding, padding / 2, padding, padding / 2)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = visibleItems[position]
        (holder.itemView as TextView).apply {
            when (item.layoutType) {
                0, 1 -> {
                    // Only the header (type 0) adds its description under the title; a null title
                    // or description is left out.
                    text = listOfNotNull(item.title, item.description?.takeIf { item.layoutType == 0 }).joinToString("\n")
                    setTextColor(theme.titleColor)
                    setTypeface(null, Typeface.BOLD)
                }
                3 -> {
                    text = context.resources.getQuantityString(R.plurals.hckb_more_articles, item.hiddenArticlesCount, item.hiddenArticlesCount)
                    setTextColor(theme.titleAccentColor)
                    setTypeface(null, Typeface.NORMAL)
                }
                else -> {
                    text = item.title
                    setTextColor(theme.descriptionColor)
                    setTypeface(null, Typeface.NORMAL)
                }
            }
            // Section titles take no tap, and passing null also clears a listener the recycled
            // view may carry.
            setOnClickListener(if (item.layoutType == 1) null else View.OnClickListener {
                if (item.layoutType == 3) {
                    expandedSections += item.parentSectionId
                    notifyDataSetChanged()
                } else {
                    listener.onItemClick(item)
                }
            })
        }
    }
}
