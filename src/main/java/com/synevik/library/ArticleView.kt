/*
 * Shows one article inside a message as a file-style row with a title and an open button, coloured
 * by the theme controller for author or non-author messages. When the article has no title yet,
 * the row shows a loading state and reports itself to the listener. The open button hands the
 * current article to the listener.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.synevik.library.utils.views.messages.HcMessageView

internal class ArticleView(
    context: Context,
    private val listener: HcMessageView.PartListener
) :
    ConstraintLayout(context), ThemeController.ThemeChangeListener {

    private val binding = ArticlePartBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Must be set before onThemeChanged, which reads it to pick the text colour and ripple and
     * passes it on to the file view.
     */
    var author: Boolean = false
    private var article: ChatMessage.Article? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        binding.fileView.setImageResource(R.drawable.ic_drive_file)
        binding.fileView.cancellable = false
        binding.openButton.setOnClickListener {
            // article is null if setArticle has not been called yet, and it is passed on as is.
            listener.onArticleChanged(article)
        }
    }


    override fun onThemeChanged(themeController: ThemeController) {
        val textColor = themeController.getFileTextColor(author)
        val binding = binding
        binding.fileView.author = author
        binding.fileView.onThemeChanged(themeController)
        binding.titleView.setTextColor(textColor)
        binding.openButton.background = themeController.getRippleFileDrawable(author)
    }

    fun setArticle(article: ChatMessage.Article) {
        this.article = article
        // A null title is treated as not yet loaded: the row shows the loading text and state and
        // sends its id and this view to the listener.
        if (article.title == null) {
            setLoading(true)
            binding.titleView.text = context.getString(R.string.hc_loading)
            listener.onPartChanged(article.id, this)
        } else {
            binding.titleView.text = article.title
            setLoading(false)
        }
    }

    fun setLoading(state: Boolean) {
        binding.fileView.setLoading(state)
    }
}
