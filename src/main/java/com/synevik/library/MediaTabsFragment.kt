/*
 * Builds a tab strip over a view pager, with the pages picked from three flags on
 * FilePickerSettings. The view binding exists only between onCreateView and onDestroyView, and
 * setupViews fills the pager inside that window. canSelect_ and allowMultiple_ each add one page
 * when set and hide the tab strip when clear. showDetails_ picks which fragment class backs each
 * page. The tabs are then linked to the pager so that their titles come from the adapter.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/**
 * Tab container for media pickers; which tabs exist depends on the FilePickerSettings flags.
 */
internal class MediaTabsFragment : BaseFragment() {

    interface MediaTabsHost

    private var binding: MediaPickerFragmentBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, so all view work must stay
     * inside the view lifecycle.
     */
    private val fragmentBinding get() = binding!!

    /**
     * Set only when the attaching context implements MediaTabsHost, and otherwise left null.
     */
    private var host: MediaTabsHost? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is MediaTabsHost) {
            this.host = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MediaPickerFragmentBinding.inflate(inflater, container, false)
        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the old view hierarchy be released while the fragment
        // instance lives on.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun setupViews() {
        fragmentBinding.tabs.tabGravity = TabLayout.GRAVITY_FILL
        // With fixed mode and fill gravity, the tab strip splits its width evenly between the
        // pages.
        fragmentBinding.tabs.tabMode = TabLayout.MODE_FIXED

        val adapter = TabPagerAdapter(childFragmentManager)
        // All three flags are read from this one object, so the page set reflects the flag values
        // at the moment setupViews runs.
        val synevik = FilePickerSettings

        // media type passed to the tab: 1 for images, 3 for videos
        if (synevik.canSelect_) {
            // showDetails_ selects ImagesTabFragment over VideosTabFragment, whichever media type
            // is passed in.
            if (synevik.showDetails_) {
                adapter.addFragment(ImagesTabFragment.newInstance(1), getString(R.string.hc_images))
            } else {
                adapter.addFragment(VideosTabFragment.newInstance(1), getString(R.string.hc_images))
            }

        } else {
            // Either flag being clear hides the strip, so tabs show only when both canSelect_ and
            // allowMultiple_ are set; for example, canSelect_ true and allowMultiple_ false gives
            // one images page with no visible tabs.
            fragmentBinding.tabs.visibility = View.GONE
        }

        if (synevik.allowMultiple_) {
            if (synevik.showDetails_) {
                adapter.addFragment(ImagesTabFragment.newInstance(3), getString(R.string.hc_videos))
            } else {
                adapter.addFragment(VideosTabFragment.newInstance(3), getString(R.string.hc_videos))
            }
        } else {
            fragmentBinding.tabs.visibility = View.GONE
        }

        fragmentBinding.viewPager.adapter = adapter
        // This must follow the adapter assignment, because the tabs are created from the adapter's
        // pages and titles.
        fragmentBinding.tabs.setupWithViewPager(fragmentBinding.viewPager)
    }

    override fun setupListeners() {

    }

    companion object {
        fun newInstance(): MediaTabsFragment {
            return MediaTabsFragment()
        }
    }
}
