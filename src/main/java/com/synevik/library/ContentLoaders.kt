/*
 * Two entry points, each of which builds a task and calls execute on it at once. loadMedia hands a
 * list of MediaItem to a lambda, while searchFiles reports through a FileResultCallback and passes
 * its nullable comparator along.
 */
package com.synevik.library

import android.content.ContentResolver
import android.content.Context
import android.os.Bundle

internal fun loadMedia(
    context: Context,
    contentResolver: ContentResolver,
    args: Bundle,
    callback: (List<MediaItem>) -> Unit
) {
    MediaLoadTask(context, contentResolver, args, callback).execute()
}

internal fun searchFiles(
    context: Context,
    contentResolver: ContentResolver,
    fileTypes: List<FileType>,
    comparator: Comparator<FileItem>?,
    fileResultCallback: FileResultCallback
) {
    FileSearchTask(context, contentResolver, fileTypes, comparator, fileResultCallback).execute()
}
