/*
 * Switches one RecyclerView between a category list and a search-results list, each with its own
 * adapter and spacing decoration. Both decoration configs are built once, when the switcher is
 * created, and then reused. showCategories and showSearch both go through applyDecoration, which
 * remembers the config now attached so that each switch removes it before adding the next.
 */
package com.synevik.library

import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class ListDecoratorSwitcher(
    private val recycler: RecyclerView,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val categoriesAdapter: CategoryAdapter,
    private val searchAdapter: SearchResultsAdapter
) {

    /**
     * The config whose decorations are attached now; it is null until the first show call, so the
     * first switch has nothing to remove.
     */
    private var currentDecoration: DecorationConfig? = null

    private val categoriesDecoration = createCategoriesDecoration()
    private val searchDecoration = createSearchDecoration()

    fun showCategories() {
        applyDecoration(categoriesDecoration)
        recycler.adapter = categoriesAdapter
    }

    fun showSearch() {
        applyDecoration(searchDecoration)
        recycler.adapter = searchAdapter
    }

    /**
     * Removing before adding keeps repeated switches, such as categories, then search, then
     * categories, from stacking spacing on the list. The main decoration is added whatever enabled
     * says; enabled only decides whether the extra item decoration is added.
     */
    private fun applyDecoration(config: DecorationConfig) {
        currentDecoration?.let {
            recycler.removeItemDecoration(it.decoration)
            it.itemDecoration?.also {
                recycler.removeItemDecoration(it)
            }
        }
        recycler.addItemDecoration(config.decoration)
        val item = config.itemDecoration
        if (config.enabled && item != null) {
            recycler.addItemDecoration(item)
        }
        currentDecoration = config
    }

    private fun createCategoriesDecoration(): DecorationConfig {
        return DecorationConfig(
            recycler = recycler,
            theme = theme,
            decoratorListener = categoriesAdapter,
            enabled = true
        )
    }

    private fun createSearchDecoration(): DecorationConfig {
        return DecorationConfig(
            recycler = recycler,
            theme = theme,
            decoratorListener = searchAdapter,
            enabled = false
        )
    }

    /**
     * Holds the spacing decoration for one mode, with the given adapter supplying the offsets
     * through SpacingItemDecoration.OffsetProvider.
     */
    class DecorationConfig(
        private val recycler: RecyclerView,
        private val theme: HCTheme.CardTitleDescriptionTheme,
        private val decoratorListener: SpacingItemDecoration.OffsetProvider,
        val enabled: Boolean,
    ) {
        val decoration: SpacingItemDecoration

        // Never assigned, so only the main decoration is applied
        var itemDecoration: RecyclerView.ItemDecoration? = null
            private set

        init {

            val bg = theme.titleColor.textColor()
            val paddings = recycler.context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

            decoration = SpacingItemDecoration(decoratorListener, true, true)

        }

    }

}
