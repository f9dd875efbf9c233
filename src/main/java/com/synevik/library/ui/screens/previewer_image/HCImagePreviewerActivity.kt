package com.synevik.library.ui.screens.previewer_image

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.net.toFile
import coil.load
import com.synevik.library.Attachment
import com.synevik.library.AttachmentMeta
import com.synevik.library.DownloadHelper
import com.synevik.library.HcImageViewerActivityBinding
import com.synevik.library.R
import com.synevik.library.FilePickerSettings
import com.synevik.library.core.SyneVik
import com.synevik.library.formatDateStyle
import com.synevik.library.formatTime
import com.synevik.library.getColorCompat
import com.synevik.library.hideView
import com.synevik.library.isToday
import com.synevik.library.isYesterday
import com.synevik.library.Analytics
import com.synevik.library.shareFile
import com.synevik.library.findCachedUri
import com.synevik.library.readContentType
import com.synevik.library.setStatusBarColor
import com.synevik.library.showView
import com.synevik.library.showToast
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout
import java.io.File
import java.util.Locale

internal open class HCImagePreviewerActivity : AppCompatActivity() {

    private val previewHelper by lazy {
        createPreviewHelper()
    }
    private lateinit var binding: HcImageViewerActivityBinding
    private var toolbarVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HcImageViewerActivityBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        Analytics.sendEvent(
            this, SyneVik.Event.SCREEN_OPENED,
            SyneVik.Screen.IMAGE_PREVIEW
        )
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(
                getColorCompat(
                    R.color.hc_color_image_preview
                )
            )
        }
        binding.photoView.setOnClickListener { onPhotoClick(it) }
        binding.swipeDismiss.setDragDirectMode(SwipeBackLayout.DragDirectMode.VERTICAL)
        binding.swipeDismiss.setOnSwipeBackListener(
            ImagePreviewSwipeListener(
                binding,
                this
            )
        )
        binding.actionBack.setOnClickListener { onBackClick(it) }
        binding.actionShare.setOnClickListener { onShareClick(it) }
        loadFromIntent()
    }

    override fun onBackPressed() {
        overridePendingTransition(0, android.R.anim.fade_out)
        finish()
    }

    override fun onPause() {
        super.onPause()
        Analytics.sendEvent(
            this, SyneVik.Event.SCREEN_CLOSED,
            SyneVik.Screen.IMAGE_PREVIEW
        )
        previewHelper.unregister()
    }

    override fun onResume() {
        super.onResume()
        previewHelper.register()
    }

    private fun createPreviewHelper(): DownloadHelper {
        val helper = DownloadHelper(this)
        helper.listener = (object : DownloadHelper.DownloadListener {
            override fun onFileReady(uri: Uri, mimeType: String) {
                this@HCImagePreviewerActivity.shareFile(uri, mimeType = mimeType)
            }

            override fun onUriMissing() {
                this@HCImagePreviewerActivity.showToast(
                    messageRes = R.string.hc_sharing_error,
                    backgroundColor = Color.parseColor("#FF1D1D26")
                )
            }

            override fun onDownloadNotFound() {
                this@HCImagePreviewerActivity.showToast(
                    messageRes = R.string.hc_download_loading_complete,
                    backgroundColor = Color.parseColor("#FF1D1D26")
                )
            }
        })
        return helper
    }

    private fun loadFromIntent() {
        val extras: Bundle? = getIntent().getExtras()
        if (extras == null) {
            return
        }
        val messageModel: Attachment? = extras.getParcelable("model")
        if (messageModel == null) {
            showToast(
                messageRes = R.string.hc_error_handler_unknown,
                backgroundColor = Color.parseColor("#FF1D1D26")
            )
            finish()
            return
        }
        showImage(messageModel)
    }

    private fun showImage(
        messageModel: Attachment
    ) {
        val url :String?
        if (messageModel.url != null) {
            url = messageModel.url
            binding.photoView.load(url)
        } else if (messageModel.uri != null) {
            url = messageModel.uri.toString()
            binding.photoView.load(messageModel.uri)
        } else if (messageModel.thumbnail != null) {
            url = messageModel.thumbnail.uri.toString()
            binding.photoView.load(messageModel.thumbnail.uri)
        } else {
            url = null
        }
        url?.let {
            Analytics.sendEvent(
                this, SyneVik.Event.ON_IMAGE_URL,
                data = hashMapOf("HC_URL" to it)
            )
        }
        val senderName = findViewById<TextView>(R.id.sender_name)
        if (!messageModel.isPublic) {
            senderName?.visibility = View.GONE
        } else {
            senderName?.text = messageModel.name
        }
        val createdAtTimestamp: Long = messageModel.size
        val dateStringRes: String
        dateStringRes = if (createdAtTimestamp.isToday()) {
            getString(R.string.hc_time_today)
        } else if (createdAtTimestamp.isYesterday()) {
            getString(R.string.hc_time_yesterday)
        } else {
            createdAtTimestamp.formatDateStyle()
        }
        val date = String.format(
            Locale.ENGLISH,
            "%s %s %s",
            dateStringRes,
            getString(R.string.hc_sent_at),
            createdAtTimestamp.formatTime()
        )
        (findViewById<View>(R.id.time_millis) as TextView).text = date
    }

    private fun onPhotoClick(v: View) {
        toggleBars()
    }

    private fun onShareClick(v: View) {
        shareImage()
    }

    private fun shareImage() {
        val attachment = intent.getParcelableExtra<Attachment>("model")
        if (attachment == null) {
            showToast(
                messageRes = R.string.hc_sharing_error,
                backgroundColor = Color.parseColor("#FF1D1D26")
            )
            return
        }
        val url = attachment.url
        val uri = attachment.uri
        val thumbnail = attachment.thumbnail
        if (url != null) {
            val imageFile = findCachedUri(url, this)
            if (imageFile != null) {
                val newType = readContentType(url, this)
                val extension = newType?.substringAfterLast("/").orEmpty()
                val tempCacheDir = File(cacheDir, "renamed")
                val renamedImage = File(tempCacheDir, "IMG_${System.currentTimeMillis()}.$extension")
                shareFile(
                    FilePickerSettings.sourceName_
                        ?.let { FileProvider.getUriForFile(this, it, imageFile.toFile().copyTo(renamedImage)) },
                    mimeType = newType
                )
                return
            } else {
                val fileNameWithExtension = url.substringAfterLast("/").takeIf {
                    it.isNotBlank()
                } ?: "${System.currentTimeMillis()}.jpeg"
                openImage(url, fileNameWithExtension, shareMode = true)
                return
            }
        }
        if (uri != null) {
            val meta = AttachmentMeta(uri)
            shareFile(meta.uri, mimeType = meta.mimeType)
        } else if (thumbnail != null) {
            shareFile(thumbnail.uri, mimeType = thumbnail.mimeType)
        }
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun toggleBars() {
        val bottomBar = findViewById<View>(R.id.bottom_bar)
        val toolBar = findViewById<View>(R.id.toolbar)
        if (toolbarVisible) {
            hideView(toolBar, 250L)
            hideView(bottomBar, 250L)
        } else {
            showView(toolBar, 250L)
            showView(bottomBar, 250L)
        }
        toolbarVisible = !toolbarVisible
    }

    private fun openImage(url: String?, fileName: String?, shareMode: Boolean) {
        if (url == null) return
        val fileName = fileName ?: url.substringAfterLast("/")
        previewHelper.download(url, fileName, shareMode)
    }

    private class ImagePreviewSwipeListener(
        private val binding: HcImageViewerActivityBinding,
        private val activity: HCImagePreviewerActivity
    ) : SwipeBackLayout.SwipeBackListener {

        override fun onSwipedBack(dragEdge: SwipeBackLayout.DragEdge) {
            activity.onBackPressed()
        }

        override fun onSwipeProgress(swipeBackFraction: Float, swipeBackFactor: Float) {
            binding.container.setAlpha(1 - swipeBackFraction)
            val statusBar = ColorUtils.setAlphaComponent(
                Color.parseColor("#FF1D1D26"),
                ((1 - swipeBackFraction) * 255).toInt()
            )
            activity.setStatusBarColor(statusBar)
            if (Build.VERSION.SDK_INT >= 21) {
                activity.window.navigationBarColor = statusBar
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            model: Attachment
        ) {
            val intent = Intent(context, HCImagePreviewerActivity::class.java)
            intent.putExtra("model", model)
            context.startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    context, R.anim.anim_hc_fade_in,
                    R.anim.anim_hc_fade_out
                ).toBundle()
            )
        }
    }
}
