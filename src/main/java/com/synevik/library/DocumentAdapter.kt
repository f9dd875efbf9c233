/*
 * Shows a filterable list of file items in a RecyclerView, where each row has an icon, a name, a
 * size and a selection checkbox. The adapter keeps its own `documents` list, which the filter
 * replaces; binding and item count read only that list, while filtering always starts from the
 * base class's `items`. Taps on a row and clicks on its checkbox both go through the holder's
 * toggleSelection. That method records the choice in FilePickerSettings and then notifies the
 * optional listener. A checkbox state change also runs DocumentCheckListener, which updates the
 * adapter's own selection and the row background.
 */
package com.synevik.library

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.views.HCSmoothCheckBox

internal class DocumentAdapter(
    private val context: Context,
    files: List<FileItem>,
    selectedPaths: MutableList<String>,
    private val listener: DocumentSelectionListener?
) : SelectableAdapter<DocumentAdapter.DocumentViewHolder, FileItem>(files, selectedPaths), Filterable {

    /**
     * Starts as the constructor's list, and publishResults replaces it with each filter result, so
     * positions index the list currently shown.
     */
    private var documents = files

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hc_layout_doc, parent, false))
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bind(documents[position], listener)
    }

    override fun getItemCount() = this.documents.size

    /**
     * The same filter instance is returned on every call.
     */
    override fun getFilter(): Filter = documentFilter

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = FileItemBinding.bind(itemView)

        fun bind(document: FileItem, listener: DocumentSelectionListener?) {

            // Items with no folder get the unknown-file icon.
            val iconRes = document.getFolder()?.iconRes ?: R.drawable.ic_hc_file_unknown

            binding.fileIcon.setImageResource(iconRes)

            // The type label, taken from the folder's name, is shown only for the unknown and PDF
            // icons.
            if (
                iconRes == R.drawable.ic_hc_file_unknown
                || iconRes == R.drawable.ic_hc_file_pdf
            ) {
                binding.fileType.visibility = View.VISIBLE
                binding.fileType.text = document.getFolder()?.getName()
            } else {
                binding.fileType.visibility = View.GONE
            }

            binding.fileName.text = document.getFileName()

            // The description is read as a byte count. A missing or non-numeric value gives 0,
            // which is shown as a zero size.
            val size = (document.getDescription()?.toLongOrNull() ?: 0L)

            binding.fileSize.text = Formatter.formatShortFileSize(context, size)

            val isChecked = isSelected(document)

            binding.root.setOnClickListener {

                toggleSelection(document, listener)
            }

            binding.checkbox.also {
                // The listener is cleared before isChecked is set, so restoring the state of a
                // recycled row does not fire the previous item's DocumentCheckListener. A fresh
                // listener for this item is attached at the end.
                it.setOnCheckedChangeListener(null)
                it.setOnClickListener {
                    toggleSelection(document, listener)
                }
                it.isChecked = isChecked
                binding.root.setBackgroundResource(
                    if (isChecked) R.color.bg_gray
                    else R.color.hc_color_white
                )

                // The checkbox is visible only on selected rows.
                it.visibility = if (isChecked) View.VISIBLE else View.GONE
                it.setOnCheckedChangeListener(
                    DocumentCheckListener(
                        this@DocumentAdapter,
                        document,
                        binding
                    )
                )
            }
        }

        private fun toggleSelection(document: FileItem, listener: DocumentSelectionListener?) {
            val path = document.url
            // In selection mode 1, each tap just selects the path and leaves the checkbox
            // untouched.
            if (FilePickerSettings.selectionMode == 1) {
                FilePickerSettings.select(
                    path = path,
                    type = 2
                )
            } else {
                // Otherwise the checkbox state decides. A checked row is deselected and its box
                // hidden. An unchecked row is selected and shown only when canSelect_ allows it;
                // otherwise nothing changes.
                if (binding.checkbox.isChecked) {
                    if (path != null) {
                        FilePickerSettings.deselect(path, 2)
                    }
                    binding.checkbox.setChecked(!binding.checkbox.isChecked, true)
                    binding.checkbox.visibility = View.GONE
                } else {
                    if (FilePickerSettings.canSelect_) {
                        FilePickerSettings.select(
                            path = path,
                            type = 2
                        )
                        binding.checkbox.setChecked(!binding.checkbox.isChecked, true)
                        binding.checkbox.visibility = View.VISIBLE
                    }
                }
            }
            // The listener is notified after every tap, including one where selection was refused.
            listener?.execute()
        }

        inner class DocumentCheckListener(
            private val adapter: DocumentAdapter,
            private val document: FileItem,
            private val binding: FileItemBinding
        ) : HCSmoothCheckBox.OnCheckedChangeListener {

            override fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean) {

                // This call resolves to the adapter's one-argument toggleSelection, not the view
                // holder's two-argument one.
                adapter.toggleSelection(document)
                binding.root
                    .setBackgroundResource(
                        if (isChecked) R.color.bg_gray
                        else R.color.hc_color_white
                    )
            }
        }
    }

    private val documentFilter = object : Filter() {
        // The query is lowercased once here, so every name comparison is case-insensitive.
        override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
            val query = charSequence.toString().lowercase()

            // An empty query restores the full list. The list is only built here, off the main
            // thread; publishResults shows it.
            val filtered = if (query.isEmpty()) {
                items
            } else {
                // Name and query are both lowercased; items without a name never match.
                items.filter {
                    it.getFileName()?.lowercase()
                        ?.contains(query) == true
                }
            }

            return Filter.FilterResults().apply {
                values = filtered
            }
        }

        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
            // The list built in performFiltering is shown here, on the main thread, with a full
            // refresh.
            documents = filterResults.values as List<FileItem>
            notifyDataSetChanged()
        }
    }
}
