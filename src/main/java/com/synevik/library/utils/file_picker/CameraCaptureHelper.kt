package com.synevik.library.utils.file_picker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.synevik.library.FilePickerSettings
import java.io.File
import java.io.IOException

/**
 * Shared helper for camera capture intent.
 * Creates a JPEG file in the app's picture directory and wraps it in a content URI.
 */
internal class CameraCaptureHelper(private val context: Context) {

    /**
     * Set only when a FileProvider authority is configured; stays from the last capture intent
     * until another one replaces it.
     */
    private var capturedUri: Uri? = null

    // creates file where pictures will be saved in
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = System.currentTimeMillis()
        val imageFileName = "JPEG_$timeStamp.jpg"
        val storageDir: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        // Only the last directory level is created; a missing parent makes mkdir fail and the
        // IOException propagates to the caller.
        if (!storageDir.exists() && !storageDir.mkdir()) throw IOException()
        return File(storageDir, imageFileName)
    }

    @Throws(IOException::class)
    fun createCaptureIntent(): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Returns null when no activity can handle image capture, so no file is created in that
        // case.
        if (intent.resolveActivity(context.packageManager) != null) {
            val photoFile = createImageFile()
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // Without an authority the intent carries no EXTRA_OUTPUT, and capturedUri keeps its
            // previous value.
            FilePickerSettings.sourceName_?.let {
                val photoURI = FileProvider.getUriForFile(context, it, photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                capturedUri = photoURI
            }
            return intent
        }
        return null
    }

    /**
     * Notifies the media scanner to add the captured photo to MediaStore.
     * @return the URI of the captured photo, or null if no photo was captured
     */
    fun notifyMediaScanner(): Uri? {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // Returns null and sends nothing when no output URI was ever set.
        capturedUri?.let { uri ->
            mediaScanIntent.data = uri
            context.sendBroadcast(mediaScanIntent)
            return uri
        }
        return null
    }

    companion object {

    }
}
