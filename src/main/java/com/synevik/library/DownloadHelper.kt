/*
 * Enqueues downloads with Android's DownloadManager into the public Downloads directory and
 * reports their completion through a listener. download records each enqueued id against its
 * target File, and hidden downloads are also recorded in a separate id list. The broadcast
 * receiver is only active between register and unregister. When a download finishes, it looks up
 * the id: for hidden downloads it builds a FileProvider content Uri from authority and hands it to
 * the listener, while other downloads of this helper are reported as not found.
 */
package com.synevik.library

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File

class DownloadHelper(
    private val context: Context?,
    private val authority: String? = FilePickerSettings.sourceName_
) {

    interface DownloadListener {
        fun onFileReady(uri: Uri, mimeType: String)
        fun onUriMissing()
        fun onDownloadNotFound()
    }

    /**
     * Maps each enqueued download id to the File it is written to; entries stay after completion.
     */
    private val downloadFiles = LinkedHashMap<Long, File>()
    /**
     * Ids of downloads started with isHidden true; only these lead to onFileReady or onUriMissing.
     */
    private val downloadIds: MutableList<Long> = mutableListOf()

    var listener: DownloadListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent) {
            ctx ?: return
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Broadcasts for ids this helper did not enqueue, including a missing extra read as
            // -1, find no file and are ignored without a callback.
            val file = downloadFiles[id] ?: return
            if (downloadIds.contains(id)) {
                // A null authority yields a null uri, which is reported as onUriMissing.
                val uri = authority?.let { FileProvider.getUriForFile(ctx, it, file) }
                if (uri != null) {
                    listener?.onFileReady(uri, file.name.mimeTypeOf())
                } else {
                    listener?.onUriMissing()
                }
            } else {
                listener?.onDownloadNotFound()
            }
        }
    }

    fun register() {
        // Completions that arrive before this call are not seen; calling unregister without a
        // prior register makes Android throw IllegalArgumentException.
        context?.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    fun unregister() {
        context?.unregisterReceiver(receiver)
    }

    fun download(url: String, fileName: String?, isHidden: Boolean) {
        context ?: return
        try {
            val nameSource = fileName ?: url.substringAfterLast("/")
            val safeName = nameSource
                .ifBlank { formatDate(System.currentTimeMillis()) }
                .replace("([?:\"*/<> ])".toRegex(), "_")
            // This path must match the destination set on the request so the receiver's
            // FileProvider Uri points at the downloaded file.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), safeName)
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                setNotificationVisibility(if (isHidden) DownloadManager.Request.VISIBILITY_VISIBLE else DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safeName)
                setTitle(safeName)
                setDescription("Downloading")
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
            }
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(request)
            downloadFiles[downloadId] = file
            if (isHidden) {
                downloadIds.add(downloadId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
