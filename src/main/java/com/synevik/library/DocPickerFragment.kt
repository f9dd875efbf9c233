/*
 * Shows a loading placeholder and searches for the picker's file types. It then groups the results
 * by the type each file was given and drops types with no files. Each remaining group gets a
 * ViewPager page with a tab. Selections go to the host when it implements
 * DocumentSelectionListener, through the shared FilePickerSettings.selectedFiles_.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

/**
 * The document picker: the device's documents of the picker's file types, one tab per type that
 * has any, each a list to pick from.
 */
internal class DocPickerFragment : BaseFragment() {

    /**
     * Set only between onCreateView and onDestroyView; showFiles checks it, so results that arrive
     * after the view is gone are dropped.
     */
    private var binding: HcDocPickerFragmentBinding? = null
    private var host: DocumentSelectionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves this null, and every page's adapter
        // receives that null.
        host = context as? DocumentSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HcDocPickerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupViews() {
        binding?.placeholder?.showLoadingState()
        // The file types are filled on first use when none are set.
        if (FilePickerSettings.fileTypes_.isEmpty()) FilePickerSettings.initFileTypes()
        val types = FilePickerSettings.fileTypes_
        // With types [PDF, DOC] and only PDF files found, a single PDF page results; files are
        // matched to types by equality with getFolder().
        searchFiles(requireContext(), requireContext().contentResolver, types, FilePickerSettings.sortMode_.comparator) { files ->
            showFiles(types.map { type -> type to files.filter { it.getFolder() == type } }.filter { it.second.isNotEmpty() })
        }
    }

    override fun setupListeners() {}

    private fun showFiles(pages: List<Pair<FileType, List<FileItem>>>) {
        val binding = binding ?: return
        // No page means no document matched any type.
        if (pages.isEmpty()) {
            binding.placeholder.showMessageRes(R.string.hc_no_files_found)
            return
        }
        binding.placeholder.hidePlaceholder()
        binding.viewPager.adapter = DocumentPages(pages)
        // The tabs take their titles from getPageTitle, which is the type's name.
        binding.tabs.setupWithViewPager(binding.viewPager)
    }

    /** One page per file type, each a list of its documents. */
    private inner class DocumentPages(private val pages: List<Pair<FileType, List<FileItem>>>) : PagerAdapter() {
        override fun getCount() = pages.size

        override fun getPageTitle(position: Int): CharSequence? = pages[position].first.getName()

        /**
         * Each page's object is its own RecyclerView, so the identity test matches.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        /**
         * Pages are built on demand and removed in destroyItem, so returning to a page creates a
         * new list and adapter.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = RecyclerView(container.context).apply {
                layoutManager = LinearLayoutManager(container.context)
                adapter = DocumentAdapter(container.context, pages[position].second, FilePickerSettings.selectedFiles_, host)
            }
            container.addView(list)
            return list
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {
        fun newInstance() = DocPickerFragment()
    }
}
