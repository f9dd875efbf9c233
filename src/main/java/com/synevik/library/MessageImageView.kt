/*
 * Shows one message image chosen at construction: the attachment if given, else an image URL taken
 * from the text, else an empty view; tap and long press go to the listener.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import coil.clear
import com.synevik.library.utils.views.messages.HcMessageView

internal class MessageImageView(
    context: Context,
    private val imageUrl: String?,
    private val fallbackImage: AttachmentMeta?,
    private val clickListener: HcMessageView.TextListener?
) : FrameLayout(context), ThemeController.ThemeChangeListener {

    private val binding = HcMsgImageBinding.inflate(LayoutInflater.from(context), this, true)

    override fun onThemeChanged(themeController: ThemeController) {
    }

    init {
        bindImage()
    }

    private fun bindImage() {
        val realUrl = imageUrl?.let {
            try {
                val regex = Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")
                regex.find(it)?.groups?.get(1)?.value ?: it
            } catch (e: Exception) {
                it
            }
        }

        // The fallback image takes priority; otherwise the extracted realUrl is loaded.
        if (fallbackImage != null) {
            binding.image.loadImage(fallbackImage)
        } else {
            if (realUrl != null) {
                loadImage(binding.image, realUrl)
            } else {
                binding.image.run {
                    setImageBitmap(null)
                    // Clearing cancels any pending Coil request so a stale load cannot fill the
                    // view.
                    this.clear()
                }
            }
        }

        setOnClickListener {
            // With no URL an empty string is passed.
            clickListener?.onMediaLink(realUrl.orEmpty(), fallbackImage)
        }
        setOnLongClickListener {
            clickListener?.onTap()
            true
        }
    }

}
