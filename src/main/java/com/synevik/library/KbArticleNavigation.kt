/*
 * Adds an HcKbArticleFragment for articleId into containerId of this fragment's child fragment
 * manager.
 */
package com.synevik.library

import androidx.fragment.app.Fragment

internal fun Fragment.openKbArticle(containerId: Int, articleId: Int) {
    val kbArticle = HcKbArticleFragment.newInstance(articleId)
    addFragment(
        childFragmentManager,
        containerId,
        kbArticle,
        "HcKbArticleFragment",
        R.anim.anim_hc_none,
        R.anim.anim_hc_none
    )
}
