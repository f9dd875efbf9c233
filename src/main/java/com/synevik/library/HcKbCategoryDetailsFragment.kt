/*
 * Shows the articles of one knowledge base category in a RecyclerView fed by
 * CategoryDetailsViewModel. The category id, section id and title arrive as fragment arguments.
 * onViewCreated asks the view model to load the category. The items LiveData then drives
 * updateCategories, which ends the loading placeholder, retitles the screen and scrolls to the
 * section. Article clicks, title changes and scroll progress go to a Listener, taken from the
 * parent fragment or else the host context.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HcKbCategoryDetailsFragment : BaseFragment() {

    interface Listener : ToolbarTitleListener {
        fun onArticleClicked(articleId: Int)
    }

    companion object {
        private const val EXTRA_CATEGORY_ID = "category_id"
        private const val EXTRA_SECTION_ID = "section_id"
        private const val EXTRA_CATEGORY_TITLE = "category_title"

        /**
         * parentId is stored as the section to scroll to; a null title is read back later as an
         * empty string.
         */
        fun newInstance(categoryId: Int, parentId: Int, title: String?): HcKbCategoryDetailsFragment =
            HcKbCategoryDetailsFragment().apply {
                arguments = bundleOf(
                    EXTRA_CATEGORY_ID to categoryId,
                    EXTRA_SECTION_ID to parentId,
                    EXTRA_CATEGORY_TITLE to title
                )
            }
    }

    private val viewModel by viewModel<CategoryDetailsViewModel>()
    private var _binding: CategoryDetailsBinding? = null
    private var listener: Listener? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!
    private var sectionId = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked second, so it wins when both it and the context implement
        // Listener.
        if (context is Listener) {
            listener = context
        }
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-Int argument keeps -1, which disables the scroll in updateCategories.
        sectionId = arguments?.get(EXTRA_SECTION_ID) as? Int ?: sectionId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CategoryDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-Int id is passed to the view model as -1.
        val categoryId = arguments?.get(EXTRA_CATEGORY_ID) as? Int ?: -1
        viewModel.loadItems(categoryId)
    }

    override fun setupViews() {
        val context = requireContext()
        val config = viewModel.options
        val theme = config.theme
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            val isCompactMode = false
            val theme = viewModel.options.theme
            val cardTheme = theme.createCardTitleDescriptionTheme(requireContext())
            val onCategoryItemClickListener = object : CategoriesDetailsAdapter.OnCategoryItemClickListener {
                override fun onItemClick(item: CollectionItem) {
                    listener?.onArticleClicked(item.articleId)
                }
            }
            val categoryAdapter = CategoriesDetailsAdapter(context, isCompactMode, cardTheme, onCategoryItemClickListener)
            adapter = categoryAdapter
            // This dimension gives only the divider's start and end margins; the spacing
            // decoration and the progress listener don't use it.
            context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin).let {
                addItemDecoration(SpacingItemDecoration(categoryAdapter, true, true))
                // Scroll progress reaches the listener as onSlide.
                binding.recyclerView.addProgressListener { progress: Float ->
                    listener?.onSlide(progress)
                }
                addDividerDecoration(
                    startMargin = it,
                    endMargin = it,
                    color = Color.parseColor("#dcdcdc")
                )
            }
        }
        binding.backgroundView.setBackgroundColor(context.getColorCompat(theme.chatArea.backgroundColor))
        // The placeholder shows loading until the first item list arrives.
        binding.placeholder.setLoading(true)
        // The argument title is shown at once and is replaced in updateCategories.
        listener?.onTitleChanged(arguments?.getString(EXTRA_CATEGORY_TITLE).orEmpty())
    }

    override fun initViews() {
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { items ->
            updateCategories(items)
        }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            // No state currently changes the UI of this screen
            when (state) {
                CategoryDetailsState.Loading -> {

                }
                CategoryDetailsState.Success -> {

                }
                CategoryDetailsState.Error -> {

                }
                CategoryDetailsState.Idle -> {

                }
                else -> {

                }
            }
        }
    }

    private fun updateCategories(list: List<CollectionItem>) {
        binding.placeholder.setLoading(false)
        // The screen title becomes the first item's title, or empty for an empty list.
        listener?.onTitleChanged(list.firstOrNull()?.title.orEmpty())
        // The cast relies on setupViews having installed the adapter before any items are
        // delivered.
        val adapter = binding.recyclerView.adapter as CategoriesDetailsAdapter
        adapter.updateItems(list)
        // Only positive section ids scroll; the -1 default leaves the list where it is.
        if (sectionId > 0) {
            val pos = adapter.findPositionOfSection(sectionId)
            binding.recyclerView.scrollToPosition(pos)
        }
    }

    override fun setupListeners() {
        val context = requireContext()
        val config = viewModel.options
        val theme = config.theme
        val bg = context.getColorCompat(theme.messageArea.backgroundColor)
        // The placeholder text colour is derived from the message-area background, and the spinner
        // takes the chat-area progress colour.
        val titleColor = HcColorUtils.getTextColorOf(bg)
        binding.placeholder.apply {
            setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
            setPlaceholderColor(titleColor)
        }
    }
}
