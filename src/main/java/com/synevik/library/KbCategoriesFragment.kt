/*
 * Shows the knowledge base screen: a list of categories that changes to a list of search results
 * while the search box holds non-blank text. Categories are requested in onViewCreated and reach
 * the category adapter through the getChats observer. Typing calls viewModel.search, and the
 * getItems observer fills the article adapter. A ListDecoratorSwitcher swaps the two adapters on
 * one RecyclerView. Clicks go to a Listener taken from the host in onAttach. The binding and the
 * list controller are valid only between onCreateView and onDestroyView.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class KbCategoriesFragment : BaseFragment() {

    private val viewModel by viewModel<ChatViewModel>()

    private var _binding: KbCategoriesBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so every use below must run
     * while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Both adapters are built once per fragment rather than once per view, so their items survive
     * a recreated view. Both call requireContext, so first access must come after attach.
     */
    private val categoriesAdapter by lazy { buildCategoriesAdapter() }
    private val articlesAdapter by lazy { buildArticlesAdapter() }
    /**
     * Built on first use for the recycler view that exists at that moment, and dropped with that
     * view in onDestroyView, so a view made again gets a controller of its own.
     */
    private var viewListController: ListDecoratorSwitcher? = null
    private val listController: ListDecoratorSwitcher
        get() = viewListController ?: run {
            // Builds the controller over the current recycler view and the two fragment-level
            // adapters. It uses the same card title/description theme the adapters are given.
            val theme = viewModel.options.theme.createCardTitleDescriptionTheme(requireContext())
            ListDecoratorSwitcher(binding.recyclerView, theme, categoriesAdapter, articlesAdapter)
        }.also { viewListController = it }

    /**
     * Implemented by the host activity or parent fragment; it receives navigation events and the
     * toolbar title.
     */
    interface Listener : ToolbarTitleListener {
        fun onSectionSelected(section: CategoryListItem)
        fun onCategorySelected(category: KbCollection)
        fun onArticleClicked(articleId: Int)
    }

    private var listener: Listener? = null

    /**
     * Returns the list to categories and hides any placeholder and the keyboard. It runs when the
     * query turns blank or the clear icon is tapped.
     */
    private fun clearSearch() {
        listController.showCategories()
        binding.placeholder.hidePlaceholder()

        context?.hideKeyboard()
    }

    private fun buildCategoriesAdapter(): CategoryAdapter {
        // The dark flag is set when the chat area background is not a light color; the adapter
        // gets it together with the card theme.
        val isDark = !HcColorUtils.isLightColor(requireContext().getColorCompat(viewModel.options.theme.chatArea.backgroundColor))
        val txtColors =
            viewModel.options.theme.createCardTitleDescriptionTheme(requireContext())

        return CategoryAdapter(
            requireContext(),
            isDark,
            txtColors,
            object : CategoryAdapter.CategoryClickListener {
                override fun onCategoryClick(category: KbCollection) {
                    // Taps in the category list go straight to the listener, without the keyboard
                    // and focus handling that search results get in onItemSelected.
                    listener?.onCategorySelected(category)
                }
            })
    }

    private fun buildArticlesAdapter(): SearchResultsAdapter {
        val isDark = !HcColorUtils.isLightColor(requireContext().getColorCompat(viewModel.options.theme.chatArea.backgroundColor))
        val txtColors = viewModel.options.theme.createCardTitleDescriptionTheme(requireContext())

        return SearchResultsAdapter(
            requireContext(),
            isDark,
            txtColors,
            object : SearchResultsAdapter.OnItemClickListener {
                override fun onItemClick(item: KbListItem) {
                    onItemSelected(item)
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        }
        // The parent fragment is checked after the context, so when both implement Listener the
        // parent fragment wins. When neither does, listener stays null and clicks and title
        // changes are dropped.
        parentFragment.let { if (it is Listener) listener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = KbCategoriesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding and the list controller so the destroyed view hierarchy is not held
        // past the view lifecycle.
        _binding = null
        viewListController = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts loading categories; they arrive through the getChats observer set up in
        // initViews.
        viewModel.loadChats()
    }

    override fun setupViews() {
        val context = requireContext()

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            // Returning false leaves the touch unconsumed, so the list still scrolls while the
            // keyboard is hidden.
            setOnTouchListener { _, _ ->
                requireContext().hideKeyboard()
                false
            }
        }

        // The loader stays until showCategories turns it off.
        binding.placeholder.setLoading(true)

        binding.searchView.apply {
            setIconLeft(R.drawable.ic_hc_search)

            // A non-blank query starts a search and shows the loader until getItems emits. A blank
            // one, e.g. after the last letter is deleted, goes back to categories.
            afterTextChangedListener = { query ->
                if (query.isNotBlank()) {
                    viewModel.search(query)

                    binding.placeholder.showLoadingState(true)
                } else {
                    clearSearch()
                }
            }
            // Only the Done action is consumed; any other action returns false and keeps its
            // default handling.
            editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    context.hideKeyboard()
                    true
                } else {
                    false
                }
            }
            onInputClickListener = { }
            onFocusChangedListener = { }
            onClearIconClick = {
                clearSearch()
            }

            attachToRecyclerView(binding.recyclerView)
        }

        listener?.onTitleChanged(getString(R.string.hckb_categories_title))
    }

    override fun initViews() {
        // Both observers are bound to viewLifecycleOwner, so they stop with the view and never
        // touch a cleared binding.
        viewModel.getChats().observe(viewLifecycleOwner) { chats ->
            showCategories(chats)
        }

        viewModel.getItems().observe(viewLifecycleOwner) { items ->
            showArticles(items)
        }
    }

    override fun setupListeners() {
        val context = requireContext()
        val theme = viewModel.options.theme

        val primaryTextColor = HcColorUtils.getTextColorOf(
            requireContext().getColorCompat(theme.messageArea.backgroundColor)
        )
        val primaryIconColor = HcColorUtils.getReadableTextColor(
            requireContext().getColorCompat(theme.messageArea.backgroundColor)
        )
        val accentColor = requireContext().getColorCompat(theme.chatArea.backgroundColor)
        // The toolbar color is used only when the theme has no custom main color and that color is
        // set; otherwise the input background is white.
        val searchViewBackgroundColor = theme.toolbarArea.backgroundColor.let {
            if (!theme.usesCustomMainColor() && it != null) {
                requireContext().getColorCompat(it)
            } else {
                Color.WHITE
            }
        }

        with(binding) {
            background.setBackgroundColor(accentColor)
            placeholder.apply {
                setProgressColor(
                    requireContext().getColorCompat(theme.chatArea.progressViewsColor
                    )
                )
                tintIcon(requireContext().getColorCompat(theme.chatArea.progressViewsColor))
                setPlaceholderColor(primaryTextColor)
            }
            searchView.apply {
                setIconTint(primaryIconColor)
                setIconClearTint(primaryIconColor)
                setTextColor(primaryTextColor)
                // The hint is the primary text color passed through withAlphaFactor with factor
                // 0.6, so it follows the same light or dark choice as the text.
                setHintColor(HcColorUtils.withAlphaFactor(primaryTextColor, 0.6f))
                setInputBackgroundColor(searchViewBackgroundColor)
            }
        }
    }

    private fun showCategories(list: List<KbCollection>) {
        binding.placeholder.setLoading(false)
        categoriesAdapter.setCategories(list)
        listController.showCategories()
    }

    private fun showArticles(list: List<KbListItem>) {
        // An empty result still switches to the search list, with the no-articles placeholder
        // shown over it.
        if (list.isEmpty()) {
            binding.placeholder.showTitleAndSubtitleRes(
                R.string.hckb_no_articles_title,
                R.string.hckb_no_articles_subtitle,
                R.drawable.ic_drive_file
            )
        } else {
            binding.placeholder.hidePlaceholder()
        }
        articlesAdapter.setItems(list)
        listController.showSearch()
    }

    /**
     * Hides the keyboard and drops search focus before passing the item to the listener by its
     * kind; EMPTY is ignored.
     */
    private fun onItemSelected(item: KbListItem) {
        context?.hideKeyboard()
        binding.searchView.clearFocus()

        when (item) {
            is KbListItem.CategoryItem -> {
                listener?.onCategorySelected(item.category)
            }

            is KbListItem.ArticleItem -> {
                listener?.onArticleClicked(item.article.id)
            }

            is KbListItem.SectionItem -> {
                listener?.onSectionSelected(item.section)
            }

            KbListItem.EMPTY -> Unit
        }
    }

    companion object {
        fun newInstance(): KbCategoriesFragment {
            return KbCategoriesFragment()
        }
    }

}
