package com.synevik.library

import android.content.ContentResolver
import android.content.Context
import android.os.AsyncTask
import android.provider.MediaStore
import java.io.File

/** Gets the documents that a file search found. */
internal fun interface FileResultCallback {
    fun onResult(files: List<FileItem>)
}

/**
 * Looks through the device's files for documents of the given types, newest first or in the
 * comparator's order, and hands them to the callback on the main thread.
 */
@Suppress("DEPRECATION")
internal class FileSearchTask(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val fileTypes: List<FileType>,
    private val comparator: Comparator<FileItem>?,
    private val callback: FileResultCallback
) : AsyncTask<Void?, Void?, List<FileItem>>() {

    /**
     * The cursor is read by index, so getInt(0), getString(1) and getLong(2) below depend on this
     * column order: id, path, size.
     */
    override fun doInBackground(vararg voids: Void?): List<FileItem> {
        val columns = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE)
        // Images, videos and audio belong to the media picker; only other files are documents.
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
        val selectionArgs = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE.toString())
        val files = mutableListOf<FileItem>()
        // A null cursor from the query yields an empty list.
        contentResolver.query(
            MediaStore.Files.getContentUri("external"), columns, selection, selectionArgs,
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows with no stored path are skipped.
                val path = cursor.getString(1) ?: continue
                val item = FileItem(cursor.getInt(0), File(path).name, path)
                // The first FileType whose extensions match sets the folder. Files that match no
                // type are dropped.
                val type = fileTypes.firstOrNull { item.hasExtensionIn(it.getExtensions()) } ?: continue
                item.setFolder(type)
                // The description holds the file size in bytes, as a decimal string.
                item.setDescription(cursor.getLong(2).toString())
                files.add(item)
            }
        }
        // With no comparator, the query's DATE_ADDED descending order is kept.
        return comparator?.let { files.sortedWith(it) } ?: files
    }

    override fun onPostExecute(result: List<FileItem>) {
        callback.onResult(result)
    }
}
