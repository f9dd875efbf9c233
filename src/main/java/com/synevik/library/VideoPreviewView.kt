/*
 * Shows a video link as a preview card: it asks the listener for a VideoPreviewModel and, when the
 * callback delivers one, fills in the title and thumbnail or draws a generated "404" image. The
 * delivered preview is stored in videoPreviewModel, which the click handler later passes back to
 * the listener.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.utils.views.messages.HcMessageView

internal class VideoPreviewView(
    context: Context,
    private val videoUrl: String,
    private val textSize: Float,
    private val typeface: Typeface?,
    private val listener: HcMessageView.TextListener?
) : FrameLayout(context), ThemeController.ThemeChangeListener {

    var videoPreviewModel: VideoPreviewModel? = null
    /**
     * Declared above the init block so it is set before setupViews reads it; Kotlin runs property
     * initializers and init blocks in textual order.
     */
    private val binding: PartVideoBinding =
        PartVideoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupViews()
    }

    private fun setupViews() {
        // With a null listener no request is made and the view keeps its inflated defaults.
        listener?.onVideoRequest(videoUrl) { preview ->
            videoPreviewModel = preview
            // A title exactly equal to "Not found" is handled the same as a missing url.
            updatePreview(
                preview.url,
                preview.thumbnailUrl,
                preview.videoTitle,
                isNotFound = preview.videoTitle == "Not found"
            )
        }

        val titleView = binding.urlPreviewTitle
        // Zero means keep the layout's size; any other value is applied in pixels, not sp.
        if (textSize != 0f) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        typeface?.let { titleView.typeface = it }

        // Until the preview has arrived, a tap does nothing.
        setOnClickListener { videoPreviewModel?.let { listener?.onVideoPreview(it) } }
        // Returning true consumes the long press, so the click listener does not also fire.
        setOnLongClickListener {
            listener?.onTap()
            true
        }
    }

    private fun updatePreview(
        url: String?,
        thumbnailUrl: String?,
        title: String?,
        isNotFound: Boolean
    ) {
        if (isNotFound || url == null) {
            // Placeholder image shown when the video could not be resolved
            val backgroundColor = context.getColorCompat(R.color.hc_color_not_found_other)
            val textColor = context.getColorCompat(android.R.color.black)
            // This width serves both as the bitmap width and as the text size passed to
            // createTextBitmap.
            val width = DimensionUtils.getDimen(context, R.dimen.hc_max_preview_elements_wight)
            val height = DimensionUtils.getDimen(context, R.dimen.hc_video_preview_height)
            val bitmap = createTextBitmap(
                text = "404",
                backgroundColor = backgroundColor,
                textColor = textColor,
                textSize = width,
                withSize = width.toInt(),
                heightSize = height.toInt()
            )
            binding.image.setImageBitmap(bitmap)
        } else {
            val titleView = binding.urlPreviewTitle
            titleView.text = title
            // Fades in only when not already visible, so a repeated callback does not replay the
            // animation.
            if (titleView.visibility != View.VISIBLE) {
                titleView.fadeIn(200L)
            }

            val imageView = binding.image
            loadImage(imageView, thumbnailUrl)
        }
    }

    /**
     * Colors are read only when updatePreview runs, so a theme change does not restyle an already
     * drawn preview.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        // no-op
    }
}
