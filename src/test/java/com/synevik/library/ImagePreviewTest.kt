package com.synevik.library

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** J28: an image from the CDN in the previewer, and shared from it. */
@RunWith(RobolectricTestRunner::class)
internal class ImagePreviewTest : SdkSessionTest() {

    @Test
    fun anImageShowsAndGoesOutAsContent() {
        // The provider keeps the first test app's folders for good; this test's app has its own.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // So does the image loader the SDK sets up at start: its disk cache, where a share reads from, is made in this app.
        initImageLoader(app)
        login()
        // A 40×30 PNG served under the CDN name "img-1", with the content type the share is
        // expected to carry on.
        server.files["img-1"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray() to "image/png"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HCImagePreviewerActivity.start(host, Attachment.Builder().setUrl("https://ucarecdn.com/img-1/").build())
        // The previewer is started from a plain host activity, so its intent is read from that
        // host's next started activity.
        val preview = Robolectric.buildActivity(HCImagePreviewerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Sharing takes the image from the loader's disk cache, which fills once the image has come in whole.
        waitFor { preview.findViewById<AppCompatImageView>(R.id.photo_view).drawable != null && findCachedUri("https://ucarecdn.com/img-1/", preview) != null }

        preview.findViewById<android.view.View>(R.id.action_share).performClick()
        // Sharing goes out as a chooser, and the send intent sits inside it under EXTRA_INTENT.
        val shared = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A content URI, not a file path, so the receiving app reads the image through the
        // provider.
        assertEquals("content", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertEquals("image/png", shared.type)
    }
}
