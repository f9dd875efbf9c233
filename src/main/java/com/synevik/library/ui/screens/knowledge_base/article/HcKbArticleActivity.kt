package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.content.Intent
import com.synevik.library.ActivityArticleBinding
import com.synevik.library.HcBaseActivity
import com.synevik.library.HcKbArticleFragment
import com.synevik.library.R

/** Shows one knowledge-base article on its own screen, as the SDK's public call opens it. */
internal class HcKbArticleActivity : HcBaseActivity(), HcKbArticleFragment.ArticleListener {

    private lateinit var binding: ActivityArticleBinding

    override fun setupViews() {
        binding = ActivityArticleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbarView.setHomeButtonListener { finish() }
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, HcKbArticleFragment.newInstance(intent.getIntExtra(EXTRA_ARTICLE_ID, -1)))
                .commit()
        }
    }

    override fun onTitleChanged(title: String) {
        binding.toolbarView.setTitle(title)
    }

    override fun setArticleUrl(url: String) {}

    companion object {
        private const val EXTRA_ARTICLE_ID = "articleId"

        fun createIntent(context: Context, articleId: Int): Intent =
            Intent(context, HcKbArticleActivity::class.java).putExtra(EXTRA_ARTICLE_ID, articleId)
    }
}
