/*
 * Shows knowledge-base collections as themed cards in a RecyclerView. setCategories swaps in a new
 * list and forces a full rebind. onBindViewHolder hands each item, the shared theme and the click
 * listener to CategoryViewHolder.bind, which styles the card. Through OffsetProvider, the adapter
 * also tells SpacingItemDecoration the gaps to use for each position.
 */
package com.synevik.library

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class CategoryAdapter(
    private val context: Context,
    private val extendLastItemMargin: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: CategoryClickListener
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(),
    SpacingItemDecoration.OffsetProvider {

    /**
     * Owned by the adapter. setCategories copies the caller's elements in, so later changes to the
     * caller's list are not seen.
     */
    private val items = mutableListOf<KbCollection>()
    /**
     * Default bottom gap below each card, read once when the adapter is built.
     */
    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_items_margin)

    override fun getStartOffset(position: Int) = 0

    override fun getEndOffset(position: Int) = 0

    override fun getBottomOffset(position: Int): Int {
        // With 5 items and extendLastItemMargin true, position 4 gets 28dp and positions 0 to 3
        // get itemMargin. With the flag false, every position gets itemMargin.
        return if (extendLastItemMargin && position == itemCount - 1) context.dpToPx(28) else itemMargin
    }

    fun interface CategoryClickListener {
        fun onCategoryClick(category: KbCollection)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val layout = LayoutInflater.from(
            parent.context
        ).inflate(R.layout.item_hckb_category, parent, false)

        return CategoryViewHolder(layout)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], theme, listener)
    }

    /**
     * Clears and then refills, so an empty list empties the view. notifyDataSetChanged rebinds all
     * rows because no per-item diff is computed.
     */
    fun setCategories(items: List<KbCollection>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val binding = CardItemBinding.bind(itemView)

        fun bind(
            item: KbCollection,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: CategoryClickListener
        ) = with(binding) {
            // Sets a 2dp margin on all sides on every bind, so recycled views end up the same.
            card.applyMargins()
            card.cardBackgroundColor
            indicator.background.setColorFilter(
                PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)
            )
            title.apply {
                text = item.title
                setTextColor(theme.titleAccentColor)
            }
            description.apply {
                text = item.description
                // Hides a null or blank description so the card keeps no empty text line.
                visibility = if (item.description.isNullOrBlank()) View.GONE else View.VISIBLE
                setTextColor(theme.descriptionColor)
            }
            card.setCardBackgroundColor(theme.backgroundColor)

            // The lambda captures this bind's item. Rebinding a recycled holder replaces it, so
            // clicks always report the item shown.
            root.setOnClickListener { listener.onCategoryClick(item) }
        }

        private fun HcOptRoundCardView.applyMargins(): HcOptRoundCardView {
            val margins = itemView.context.dpToPx(2)

            // Assumes the card's parent gives it MarginLayoutParams. Any other type makes the cast
            // throw.
            return apply {
                (layoutParams as ViewGroup.MarginLayoutParams).setMargins(margins, margins, margins, margins)
            }
        }

    }
}
