/*
 * Shows media files as a three-column grid of square thumbnails, optionally preceded by a camera
 * tile that takes position 0 and shifts every media index by one. Selection state lives in the
 * SelectableAdapter base class. The checkbox listener flips that state, mirrors each change into
 * FilePickerSettings by path and then notifies the selection listener. Thumbnails load through
 * Coil at one third of the display width. The camera tile only forwards clicks to the handler set
 * with setOnAddClickListener.
 */
package com.synevik.library

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.utils.views.HCSmoothCheckBox
import java.io.File

/**
 * medias and selectedPaths go straight to the base class, which supplies items, isSelected and
 * toggleSelection.
 */
internal class PhotoAdapter(
    private val context: Context,
    medias: ArrayList<MediaFile>,
    selectedPaths: ArrayList<String>,
    private val showCamera: Boolean,
    private val callback: DocumentSelectionListener?
) : com.synevik.library.SelectableAdapter<PhotoAdapter.PhotoViewHolder, MediaFile>(
    medias,
    selectedPaths
) {
    /**
     * Side length in pixels of each square thumbnail, set once in init; a 1080-pixel-wide display
     * with 3 columns gives 360.
     */
    private var itemWidth = 0
    private var onAddClickListener: (() -> Unit)? = null

    init {
        calculateColumnWidth(context, 3)
    }

    override fun getItemCount(): Int {
        // The camera tile adds one position to the count, so 5 media files give 6 positions.
        return if (showCamera) items.size + 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (showCamera && position == 0) {
            // 100 marks the camera tile and 101 a media tile; both inflate the same layout, and
            // onBindViewHolder only checks for 101.
            100
        } else {
            101
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_hc_photo_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        if (getItemViewType(position) == 101) {
            // With the camera tile at 0, position 1 maps to items[0].
            val imagePosition = if (showCamera) position - 1 else position
            holder.bind(items[imagePosition], itemWidth, callback)
        } else {
            holder.bindEmpty()
        }
    }

    private fun calculateColumnWidth(context: Context, columns: Int) {
        // Measures the whole display rather than the parent view, so padding or a narrower
        // container is not taken into account.
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        itemWidth = displayMetrics.widthPixels / columns
    }

    fun setOnAddClickListener(onClickListener: () -> Unit) {
        this.onAddClickListener = onClickListener
    }

    companion object {}

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding: PhotoItemBinding = PhotoItemBinding.bind(itemView)

        fun bind(
            media: MediaFile,
            imageSize: Int,
            listener: DocumentSelectionListener?
        ) {
            // --- Image is only loaded while the view's context is usable ---
            if (itemView.context.isContextAlive()) {
                // --- Use Coil for image loading and resizing ---
                binding.photo.apply {
                    val imageFile = File(media.path ?: "")
                    val request = ImageRequest.Builder(context)
                        .data(imageFile)
                        .target(binding.photo)
                        .placeholder(R.drawable.hc_image_placeholder)
                        .size(imageSize, imageSize)
                        .build()

                    Coil.imageLoader(context).enqueue(request)
                }
            }

            // --- Handle video indicator ---
            binding.videoIcon.visibility = if (media.type == 3) View.VISIBLE else View.GONE

            // --- Click listeners ---
            binding.root.setOnClickListener { onRootClick(this, media, it) }
            binding.checkbox.visibility = View.GONE
            // The old listener is dropped before isChecked is restored, so restoring state for a
            // recycled holder cannot run a listener bound to the media it showed earlier.
            binding.checkbox.setOnCheckedChangeListener(null)
            binding.checkbox.setOnClickListener { onCheckBoxClick(this, media, it) }

            // --- Handle selection state ---
            val checked = this@PhotoAdapter.isSelected(media)
            binding.checkbox.isChecked = checked
            binding.transparentBackground.visibility = if (checked) View.VISIBLE else View.GONE
            binding.checkbox.visibility = if (!checked) View.GONE else View.VISIBLE

            // --- Checkbox selection listener ---
            binding.checkbox.setOnCheckedChangeListener(object : HCSmoothCheckBox.OnCheckedChangeListener {
                // toggleSelection flips the base-class state, while isChecked drives the overlay,
                // the checkbox visibility and FilePickerSettings, which is keyed by path; the
                // listener is told only after both are updated.
                override fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean) {
                    this@PhotoAdapter.toggleSelection(media)
                    binding.transparentBackground.visibility = if (isChecked) View.VISIBLE else View.GONE
                    if (isChecked) {
                        binding.checkbox.visibility = View.VISIBLE
                        FilePickerSettings.select(media.path, 1)
                    } else {
                        binding.checkbox.visibility = View.GONE
                        FilePickerSettings.deselect(media.path, 1)
                    }
                    listener?.execute()
                }
            })
        }

        fun bindEmpty() {
            binding.photo.setImageResource(FilePickerSettings.cameraIcon_)
            binding.checkbox.visibility = View.GONE
            binding.videoIcon.visibility = View.GONE
            // The tap reaches onAddClickListener only if one was set; otherwise nothing happens.
            itemView.setOnClickListener {
                if (this@PhotoAdapter.onAddClickListener != null) {
                    this@PhotoAdapter.onAddClickListener?.invoke()
                }
            }
        }

        private fun handleClick(media: MediaFile) {
            with (FilePickerSettings) {
                // Selection mode 1 records the item by uri, not path, and calls callback.execute
                // at once without touching the checkbox. In any other mode the checkbox flips only
                // when it is already checked or isSelectionEnabled is true, so a checked item can
                // always be unchecked but checking a new one needs selection enabled.
                if (selectionMode == 1) {
                    select(media.uri, 1)
                    callback?.execute()
                } else if (binding.checkbox.isChecked || isSelectionEnabled) {
                    binding.checkbox.setChecked(!binding.checkbox.isChecked, true)
                }
            }
        }

        /**
         * Row taps and checkbox taps both go through handleClick, so they behave the same.
         */
        private fun onRootClick(holder: PhotoViewHolder, media: MediaFile, view: View) {
            holder.handleClick(media)
        }

        private fun onCheckBoxClick(holder: PhotoViewHolder, media: MediaFile, view: View) {
            holder.handleClick(media)
        }
    }
}
