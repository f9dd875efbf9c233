/*
 * Keeps fragments and tab titles in two lists kept index-aligned by addFragment. Those lists give
 * the pager its page count, the fragment at each position and that page's title.
 */
package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class TabPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    internal fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * A position outside the added range throws from the list lookup.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
