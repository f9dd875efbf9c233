/*
 * Queries the device media store off the main thread for either images or videos, optionally
 * limited to one bucket, and folds the rows into one MediaItem per bucket. doInBackground builds
 * the selection from the Bundle, runs the query only when storage read permission is not denied,
 * and hands the cursor to parsePhotos. onPostExecute then passes a copy of the result to the
 * optional callback on the main thread. Rows arrive newest _ID first because of the sort order.
 */
package com.synevik.library

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.ContextCompat

internal class MediaLoadTask(private val context: Context,
                             private val contentResolver: ContentResolver,
                             private val args: Bundle,
                             private val callback: ((List<MediaItem>) -> Unit)?) :
    AsyncTask<Void?, Void?, List<MediaItem>>() {

    override fun doInBackground(vararg voids: Void?): List<MediaItem> {
        val bucketId = args.getString("EXTRA_BUCKET_ID", null)
        // A file type of 3 selects videos; any other value, including the default 1, selects
        // images.
        val fileType = args.getInt("EXTRA_FILE_TYPE", 1)
        val contentUri: Uri = MediaStore.Files.getContentUri("external")

        var selection = if (fileType == 3) {
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        } else {
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        }

        var selectionArgs: Array<String>? = null
        if (bucketId != null) {
            // The bucket ID is bound as a query argument; without one, all media of the chosen
            // type is returned.
            selection += (" AND " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?")
            selectionArgs = arrayOf(bucketId)
        }
        // Any status other than PERMISSION_DENIED proceeds; when it is denied, the task falls
        // through to an empty list.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_DENIED
        ) {
            // use closes the cursor even on the early return from inside the block; a null cursor
            // also ends in the empty list.
            contentResolver.query(contentUri, null, selection, selectionArgs, MediaStore.MediaColumns._ID + " DESC").use { cursor ->
                if (cursor != null)
                    return parsePhotos(cursor)
            }
        }

        return ArrayList()
    }

    override fun onPostExecute(list: List<MediaItem>?) {
        super.onPostExecute(list)

        // A null result means no callback; the list is copied with toList before it is handed
        // over.
        list?.let { callback?.invoke(it.toList()) }
    }

    private fun parsePhotos(cursor: Cursor): List<MediaItem> {
        val list = ArrayList<MediaItem>()

        while (cursor.moveToNext()) {
            try {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID))
                val folderName =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
                val filePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                val type =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))
                // A video row is found in the video collection, any other in the image one.
                val uri = ContentUris.withAppendedId(
                    if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id.toLong()
                ).toString()

                // Items are grouped per bucket; equal buckets collect their files in one item
                val item = MediaItem()
                item.bucketId = folder
                item.customName = folderName
                // The first row of a bucket creates its item and sets lastModified from that row's
                // DATE_ADDED, so the date comes from the highest _ID in the bucket; later rows
                // only add files.
                if (!list.contains(item)) {
                    item.addItem(id, name, filePath, type, uri)
                    item.lastModified =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
                    list.add(item)
                } else {
                    // contains and indexOf both scan the whole list, so each row costs time in
                    // proportion to the buckets found so far.
                    val i = list.indexOf(item)
                    list[i].addItem(id, name, filePath, type, uri)
                }


            } catch (ex: Exception) {
                // A row that throws, for example because a column is missing, is logged and
                // skipped, and the loop moves on to the next row.
                Logger.log("PhotoScannerTask", "cant find column")
            }


        }
        return list
    }
}
