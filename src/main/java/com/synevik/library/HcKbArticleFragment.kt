/*
 * Shows one knowledge-base article. newInstance puts the id in the arguments, onViewCreated asks
 * the view model to load it, and each observed state goes to renderState, which shows a spinner,
 * binds the article, or shows an error. The HTML is drawn in a web view whose callbacks open
 * links, preview images and reveal the content once the page is ready. While the fragment is
 * resumed, scrolling produces two fractions: one resizes a progress bar and the other goes to the
 * listener. The binding exists only between onCreateView and onDestroyView, and the listener only
 * between onAttach and onDetach.
 */
package com.synevik.library

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HcKbArticleFragment : BaseFragment(), ViewTreeObserver.OnScrollChangedListener {
    private var _binding: ArticleBinding? = null

    /**
     * Throws when read outside the view's lifetime, so no view callback may run after
     * onDestroyView.
     */
    private val binding: ArticleBinding get() = _binding!!

    /**
     * Created in setupViews and added to ratingView; bindArticle sets its checked id from the
     * article's rating.
     */
    private var selectorView: ArticleRatingView? = null

    private var listener: ArticleListener? = null

    private val viewModel by viewModel<ArticleViewModel>()

    /**
     * Starts true so scroll events before the first non-loading state are ignored by
     * updateProgress.
     */
    private var loading = true

    companion object {
        private const val ARGUMENT_ARTICLE_ID = "articleId"

        fun newInstance(articleId: Int): HcKbArticleFragment {
            val fragment = HcKbArticleFragment()
            fragment.arguments = bundleOf(ARGUMENT_ARTICLE_ID to articleId)
            return fragment
        }
    }


    interface ArticleListener : ToolbarTitleListener {
        fun setArticleUrl(url: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment wins over the host context. If the parent exists but does not
        // implement ArticleListener, the context is not checked and listener stays null.
        val listenerCandidate = parentFragment ?: context
        if (listenerCandidate is ArticleListener) {
            listener = listenerCandidate
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion means this fragment must be inflated into a parent ViewGroup.
        _binding = ArticleBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the web view listener and stops loading before the binding is dropped, so
        // onPageReady cannot reach a null binding.
        binding.webView.listener = null
        binding.webView.stopLoading()
        binding.scrollContentContainer.viewTreeObserver.removeOnScrollChangedListener(this)
        _binding = null
        selectorView = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()

        // Together with onResume, this keeps the scroll listener registered only while the
        // fragment is resumed.
        binding.scrollContentContainer.viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onResume() {
        super.onResume()

        binding.scrollContentContainer.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onScrollChanged() {
        val binding = binding
        val containerChild = binding.scrollContentContainer.getChildAt(0)

        // Range is the child's bottom minus the viewport height. Example: bottom 3000 and height
        // 1000 give 2000, so scrollY 500 gives 0.25. A negative result from short content is
        // clamped to 0.
        val scrollRange = (containerChild.bottom - binding.scrollContentContainer.height).toFloat()
        val scrollPosition = binding.scrollContentContainer.scrollY / scrollRange
        val horizontalProgress = scrollPosition.coerceIn(0f, 1f)

        // Uses the last child of the scrolled content; if there is none, no progress is reported.
        val lastChild = (containerChild as ViewGroup).children.lastOrNull() ?: return

        val rect = Rect()
        binding.scrollContentContainer.getHitRect(rect)
        // getLocalVisibleRect overwrites the hit rect with the visible part of lastChild in its
        // own coordinates. rect.bottom divided by the height is how far down that child is
        // visible: 200 of 800 gives 0.25.
        val verticalProgress = if (lastChild.getLocalVisibleRect(rect)) {
            rect.bottom / lastChild.height.toFloat()
        } else 0f

        updateProgress(horizontalProgress, verticalProgress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner) { item ->
            renderState(item)
        }

        // Bundle.getInt gives 0 for a missing key, so this is null only when the fragment has no
        // arguments at all.
        val articleId = arguments?.getInt(ARGUMENT_ARTICLE_ID)

        if (articleId == null) {
            binding.placeholder.showMessageRes(R.string.hckb_error_cant_open_article)
        } else {
            viewModel.loadArticle(articleId)
        }
    }

    override fun setupViews() {
        binding.webView.listener = object : ArticleWebView.Listener {
            override fun onUrlClicked(url: String) {
                openUrl(url)
            }

            override fun onImageClicked(url: String) {
                previewImage(url)
            }

            // Fades the container in from the alpha 0 that renderState set for non-loading states.
            override fun onPageReady() {
                binding.articleContainer.animate().alpha(1f).start()
                binding.scrollContentContainer.isVisible = true
                binding.placeholder.setLoading(false)
            }
        }
        // Tapping a rating option sends its id to the view model.
        selectorView =
            ArticleRatingView(requireContext(), viewModel.options.theme.chatArea) { id ->
                viewModel.submitRating(id)
            }
        binding.ratingView.addView(selectorView)
    }

    override fun setupListeners() {
        val context = requireContext()
        val theme = viewModel.options.theme

        val backgroundColor =
            context.getColorCompat(theme.messageArea.backgroundColor)
        val textColor = HcColorUtils.getTextColorOf(backgroundColor)
        // Alpha 130 out of 255 gives secondary text about half opacity over the derived text
        // color.
        val fadedTextColor = ColorUtils.setAlphaComponent(textColor, 130)

        binding.run {
            articleTitle.setTextColor(textColor)

            writtenBy.setTextColor(fadedTextColor)

            articleDescription.setTextColor(fadedTextColor)
            updatedAt.setTextColor(fadedTextColor)

            placeholder.setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))

            placeholder.setPlaceholderColor(textColor)

            bottomOutline.setBackgroundColor(context.getColorCompat(theme.messageArea.outlineColor))
            ratingOutline.setBackgroundColor(context.getColorCompat(theme.messageArea.outlineColor))

            webView.setTheme(theme)
            contentRoot.setBackgroundColor(context.getColorCompat(theme.chatArea.backgroundColor))

            // The bar takes the toolbar background color, or white when the theme defines none.
            progressHorizontal.setBackgroundColor(
                theme.toolbarArea.backgroundColor?.let {
                    context.getColorCompat(it)
                } ?: Color.WHITE
            )
        }
    }

    private fun renderState(state: ArticleState) {
        // Every state except loading resets the article view
        if (state !is ArticleState.Loading) {
            binding.articleContainer.isVisible = true
            binding.articleContainer.alpha = 0f
            binding.placeholder.hidePlaceholder()
            loading = false
        }

        when {
            // isInvisible keeps the container's layout space while it is hidden.
            state === ArticleState.Loading -> {
                loading = true
                binding.placeholder.setLoading(true)
                binding.articleContainer.isInvisible = true
            }

            state is ArticleState.Loaded -> {
                val article = state.article
                bindArticle(article)
            }

            // A failed load shows the cannot-open message.
            state == ArticleState.Failed -> {
                loading = false
                binding.placeholder.showMessageRes(R.string.hckb_error_cant_open_article)
            }
        }
    }

    private fun bindArticle(article: ArticleInfo) {
        val binding = binding
        val context = context ?: return

        // Clears the host title and passes it the preview URL; showActionSheet reads the same URL
        // again from the view model.
        listener?.onTitleChanged("")
        listener?.setArticleUrl(article.preview)

        binding.articleTitle.text = article.title

        binding.articleDescription.text = article.description

        val member = viewModel.selectedItem
        // With no selected member, the whole author block is removed from the layout.
        if (member == null) {
            binding.authorInfoContainer.isGone = true
        } else {
            binding.authorInfoContainer.isVisible = true

            val backgroundColor =
                context.getColorCompat(viewModel.options.theme.messageArea.backgroundColor)
            val textColor = HcColorUtils.getTextColorOf(backgroundColor)

            binding.writtenBy.text = context.formatHtml(
                R.string.hckb_written_by,
                member.name.orEmpty()
            )

            binding.updatedAt.text = getString(R.string.hckb_updated_at, article.updatedAt)


            // An avatarColor of 0 counts as unset. The theme's placeholder color is used instead,
            // or else the fixed constant when the theme has none.
            val placeholderColor = if (member.avatarColor != 0) {
                member.avatarColor
            } else {
                viewModel.options.theme.chatArea.avatarTheme
                    ?.avatarPlaceholderBackgroundColor
                    ?.let { context.getColorCompat(it) } ?: 0xFF4184F3.toInt()
            }

            binding.authorAvatar.setupAvatar(
                imageUrl = getImageUrl(0, member.avatar),
                name = member.name,
                backgroundPlaceholderColor = placeholderColor
            )
        }

        // Restores the saved rating before the HTML loads.
        selectorView?.setCheckedId(article.rating)

        loadHtml(article.content)
    }

    private fun loadHtml(html: String) {
        // The container stays transparent until the web view reports onPageReady.
        binding.webView.loadHtml(html)
    }

    private fun String.colorText(color: Int): SpannableString {
        val spannableString = SpannableString(this)
        spannableString.setSpan(ForegroundColorSpan(color), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableString
    }

    /**
     * Builds a public attachment named after the selected member; the name is null when there is
     * none.
     */
    private fun previewImage(url: String) {
        val context = context ?: return
        val member = viewModel.selectedItem
        val memberName = member?.name

        // The same URL serves as both the URI and the download URL of the attachment.
        val builder = Attachment.Builder()
        builder.setUri(Uri.parse(url))
        builder.setName(memberName)
        builder.setPublic(true)
        builder.setUrl(url)
        val attachment = builder.build()

        HCImagePreviewerActivity.start(context, attachment)
    }

    /**
     * Opens a picker with the link actions from buildLinkActions under the themed title.
     */
    fun showActionSheet() {
        val builder = PickerDialog.PickerModel.Builder()
        builder.setTitle(context?.getString(R.string.hc_picker_title))
        builder.setItems(buildLinkActions())
        val action = builder.build()

        DialogLauncher.show(context, action, viewModel.options.theme,
            object : PickerDialog.PickerItemListener {
                override fun onItemSelected(
                    position: Int,
                    actionType: MenuEntry.Action
                ) {
                    // The link is read when the item is picked, not when the sheet opens. With no
                    // loaded article nothing happens, and unlisted actions are ignored.
                    val link = viewModel.article?.preview
                    if (link == null) return


                    when (actionType) {
                        MenuEntry.Action.OPEN_LINK -> {
                            openUrl(link)
                        }

                        MenuEntry.Action.COPY_LINK -> {
                            val context = context ?: return
                            context.copyToClipboard(link) {
                                // Reads the fragment's context again when the copy finishes, so no
                                // toast appears if the fragment has been detached by then.
                                this@HcKbArticleFragment.context?.showToast(messageRes = R.string.hc_copied)
                            }
                        }

                        MenuEntry.Action.SHARE -> {
                            val context = context ?: return
                            // Shares the link as plain text through the system chooser.
                            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null))
                        }

                        else -> {
                        }
                    }
                }
            })
    }

    fun openUrl(url: String) {
        // The URL is logged to analytics before the viewer opens, including for links clicked in
        // the web view.
        Analytics.sendEvent(
            context, SyneVik.Event.ON_ANY_OTHER_URL, data = hashMapOf(
                "HC_URL" to url
            )
        )

        val newIntent = Intent(Intent.ACTION_VIEW)
        newIntent.data = Uri.parse(ensureProtocol(url))
        startActivity(newIntent)
    }

    /**
     * Sets the bar width to a fraction of its parent's current width: 1080 px times 0.25 gives 270
     * px. The layout params must be FrameLayout params.
     */
    private fun setProgressWidth(percentage: Float) {
        val progressView = binding.progressHorizontal

        val params = progressView.layoutParams as FrameLayout.LayoutParams
        val container = binding.progressHorizontal.parent as View

        params.width = (container.width * percentage).toInt()
        progressView.layoutParams = params
    }

    /**
     * Reports only after loading ends. The vertical fraction goes to the listener's onSlide, and
     * the horizontal one sizes the bar.
     */
    private fun updateProgress(horizontal: Float, vertical: Float) {
        if (loading) return

        listener?.onSlide(vertical)
        setProgressWidth(horizontal)
    }
}
