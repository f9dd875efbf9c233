/*
 * Converts attachment metadata to and from WorkManager Data under fixed string keys, which both
 * directions must share.
 */
package com.synevik.library

import android.content.Context
import androidx.work.Data
import androidx.work.workDataOf

internal fun AttachmentMeta.toWorkData(
    cid: String,
    chatId: Int?
): Data = workDataOf(
    "name" to name,
    "path" to uri.toString(),
    "size" to size,
    "mimeType" to mimeType,
    "extension" to extension,
    "resourceType" to mediaType,
    "cid" to cid,
    "chatId" to chatId,
)

/**
 * Only "path" is read back, and a missing path becomes an empty uriPath. The other stored keys are
 * not read here.
 */
internal fun Data.toAttachmentMeta(context: Context) = AttachmentMeta(
    context = context,
    uriPath = getString("path") ?: "",
)
