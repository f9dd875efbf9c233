/*
 * Hosts the knowledge-base screens in one child container, stacking categories, category details
 * and articles as tagged child fragments while keeping one shared toolbar in step. Child screens
 * report back through the three listener interfaces, and each of those calls adds a fragment and
 * then refreshes the back-callback state. Titles reported by children are remembered per top
 * fragment tag so navigateBack can restore the previous title, and that map is emptied once the
 * back stack runs out. The binding exists only between onCreateView and onDestroyView, so
 * boundBinding must not be touched outside that window.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.synevik.library.utils.views.HCBrandingView
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HcKbHostFragment : BaseFragment(), HcKbArticleFragment.ArticleListener,
    KbCategoriesFragment.Listener, HcKbCategoryDetailsFragment.Listener {

    companion object {
        private const val ARG_PREVIEW_ID = "article_id"
        private const val ARG_ARTICLE_TITLE = "article_name"
        private const val ARG_TYPE = "type"

        private const val VALUE_TYPE_CATEGORIES = "TYPE_CATEGORIES"
        private const val VALUE_TYPE_PREVIEW = "TYPE_PREVIEW"

        /**
         * Sets only the type key, so the first screen is the category list; the title and article
         * id keys are absent and fall back to their defaults where they are read.
         */
        fun newInstance() = HcKbHostFragment().apply {
            arguments = bundleOf(
                    ARG_TYPE to VALUE_TYPE_CATEGORIES
            )
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so close taps are dropped while the fragment is
     * detached.
     */
    private var listener: HostListener? = null
    private val viewModel: KbHostViewModel by viewModel()
    private var binding: HcBaseArticleDataBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because binding is null then.
     */
    private val boundBinding get() = binding!!
    /**
     * Toolbar titles keyed by the child fragment tag that was on top when each title arrived;
     * updateToolbarTitle reads them back after a pop.
     */
    private val titlesByTag = mutableMapOf<String, String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is HostListener) listener = context

        val parent = parentFragment

        // Checked after the activity, so when both implement HostListener the parent fragment is
        // the one kept.
        if (parent is HostListener) listener = parent
    }

    private fun showInitialScreen() {
        // A missing or non-String type falls back to categories; a string matching neither
        // constant shows nothing, because the when has no else branch.
        val type = arguments?.get(ARG_TYPE) as? String ?: VALUE_TYPE_CATEGORIES

        when (type) {
            VALUE_TYPE_CATEGORIES -> showCategories()
            VALUE_TYPE_PREVIEW -> {
                // A missing or non-Int id becomes -1 before it reaches the article fragment.
                val articleId = (arguments?.get(ARG_PREVIEW_ID) as? Int) ?: -1
                showArticle(articleId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = HcBaseArticleDataBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root

    override fun onDestroyView()  {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach()
        { super.onDetach(); listener = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
        { super.onViewCreated(view, savedInstanceState); enableBackCallback(true) }

    override fun setupViews() {
        showInitialScreen()
        boundBinding.brandingView.apply {
            isVisible = viewModel.isBrandingShown()
            setOnClickListener { onBrandingClicked(this, it) }
        }
    }

    override fun onBackStackEmpty() {
        // With no child screen left, the stored titles no longer match any stacked fragment.
        titlesByTag.clear()
    }

    override fun setupListeners() {
        val context = requireContext()
        val theme = viewModel.options.theme
        val backgroundColor = context.getColorCompat(theme.chatArea.backgroundColor)
        boundBinding.run {
            fragmentContainer.setBackgroundColor(backgroundColor)
            toolbarView.run {
                applyTheme(viewModel.options.theme)
                setCloseButtonListener { listener?.onCallback() }
                setHomeButtonListener { activity?.onBackPressed() }
                setTitle(arguments?.get(ARG_ARTICLE_TITLE) as? String ?: "")
                // Starts hidden; onTitleChanged and navigateBack show it only while a nested back
                // stack exists.
                setHomeButtonVisible(false)
            }
            brandingView.setTheme(theme)
        }

    }

    private fun showCategories() {
        addFragment(
            fm = childFragmentManager,
            containerId = R.id.fragment_container,
            destinationFragment = KbCategoriesFragment.newInstance(),
            destinationFragmentTag = "HcKbCategoriesFragment"
        )
        // Each show method refreshes the back-callback state right after adding its fragment, so
        // the callback follows the new stack.
        refreshBackCallbackState()
    }

    private fun showArticle(id: Int) {
        addFragment(
            fm = childFragmentManager,
            containerId = R.id.fragment_container,
            destinationFragment = HcKbArticleFragment.newInstance(id),
            destinationFragmentTag = "HcKbArticleFragment",
            enterAnimRes = R.anim.anim_hc_enter_from_right,
            exitAnimRes = R.anim.anim_hc_exit_to_right,
        )
        refreshBackCallbackState()
    }

    /**
     * Looks the article up by the same tag showArticle uses; if no fragment has that tag, nothing
     * happens.
     */
    private fun showArticleActions() {
        (childFragmentManager.findFragmentByTag<androidx.fragment.app.Fragment>("HcKbArticleFragment") as HcKbArticleFragment?)?.showActionSheet()
    }

    private fun showCategoryDetails(categoryId: Int, sectionId: Int, title: String?) {
        addFragment(
            fm = childFragmentManager,
            containerId = R.id.fragment_container,
            destinationFragment = HcKbCategoryDetailsFragment.newInstance(categoryId, sectionId, title),
            destinationFragmentTag = "HcKbCategoryDetailsFragment",
            enterAnimRes = R.anim.anim_hc_enter_from_right,
            exitAnimRes = R.anim.anim_hc_exit_to_right
        )
        refreshBackCallbackState()
    }

    private fun onBrandingClicked(view: HCBrandingView, clicked: View) {
        // Taps count only when the view is fully opaque; at alpha 0.5, for example, the link is
        // not opened.
        if (clicked.alpha == 1f) {
            view.context.openPoweredByLink()
        }
    }

    override fun navigateBack() {
        super.navigateBack()
        updateToolbarTitle()
        boundBinding.toolbarView.run {
            // After the pop, the title stored for the new top fragment is restored, Home stays
            // visible only while nesting remains, and the article-only More button is hidden.
            setHomeButtonVisible(hasNestedBackStack())
            setMoreButtonVisible(false)
        }
    }

    override fun onTitleChanged(title: String) {
        boundBinding.toolbarView.run {
            setTitle(title)
            setHomeButtonVisible(hasNestedBackStack())
        }
        // Stored under the tag on top now, so a later navigateBack to this fragment can restore
        // it.
        titlesByTag[childFragmentManager.getTopFragmentTagOrEmpty()] = title
    }

    override fun setArticleUrl(url: String) {
        boundBinding.toolbarView.run {
            setMoreButtonVisible(true)
            setMoreButtonEnabled(true)
            // The More button opens the action sheet of the article fragment found by its tag.
            setMoreButtonListener { showArticleActions() }
        }
    }

    override fun onSlide(offset: Float) {
        if (viewModel.isBrandingShown())
            // Shown only past 0.95, and never when viewModel.isBrandingShown() is false.
            boundBinding.brandingView.isVisible = offset > 0.95f
    }

    override fun onArticleClicked(articleId: Int) {
        showArticle(articleId)
    }

    override fun onCategorySelected(category: KbCollection) {
        // A whole category is opened with -1 as section id and its title; a section passes its own
        // id and a null title instead.
        showCategoryDetails(category.collectionId, -1, category.title)
    }

    override fun onSectionSelected(section: CategoryListItem) {
        showCategoryDetails(section.categoryId, section.id, null)
    }

    private fun updateToolbarTitle() {
        boundBinding.toolbarView.setTitle(titlesByTag[childFragmentManager.getTopFragmentTagOrEmpty()]
            ?: "")
    }

    interface HostListener : BaseFragment.Callback
}
