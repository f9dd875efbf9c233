package com.synevik.library

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.filepicker.files.FilePickerActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J18: files picked in the chat go up to the stand-in and out in the chat's messages. */
@RunWith(RobolectricTestRunner::class)
internal class AttachmentTest : SdkSessionTest() {

    /** Hands chat 1 the files [files] as the picker returns them; the chat as the stand-in keeps it. */
    private fun pick(vararg files: File): StandInServer.Chat {
        val (screen, chat) = openReceiptChat()
        // The file paths are handed over as the picker's result, not through the picker itself.
        screen.pick(*files.map(File::getPath).toTypedArray())
        return chat
    }

    private fun SyneVikMainActivity.pick(vararg paths: String) {
        val chat = supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        @Suppress("DEPRECATION")
        chat.onActivityResult(233, Activity.RESULT_OK, Intent().putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED_PATHS, ArrayList(paths.toList())))
    }

    /** An app's provider that tells a file's name but not its size, as some do. */
    class NameOnlyProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "text/plain"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The content is bytes 0, 1, 2… wrapping at 256, written at exactly the given size.
     */
    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    @Test
    fun anImageAndADocumentGoOutAsFiles() {
        val chat = pick(file("receipt.png", 2000), file("terms.pdf", 3000))
        // The chat opens with one message, so three means both files went out. drop(1) skips that
        // first message.
        waitFor { chat.messages.size == 3 }
        // Sorting by name keeps the check independent of which upload finishes first.
        val files = chat.messages.drop(1).map { it["file"].asJsonObject }.sortedBy { it["original_filename"].asString }
        assertEquals(listOf("receipt.png", "terms.pdf"), files.map { it["original_filename"].asString })
        // The png goes out as an image and the pdf as a file.
        assertEquals(listOf("image/*", "file/*"), files.map { it["resource_type"].asString })
    }

    @Test
    fun aFileFromAProviderThatGivesNoSizeGoesOut() {
        Robolectric.setupContentProvider(NameOnlyProvider::class.java, "notes")
        file("notes.txt", 1200)
        val (screen, chat) = openReceiptChat()
        screen.pick("content://notes/notes.txt")
        waitFor { chat.messages.size == 2 }
        assertEquals("notes.txt", chat.messages.last()["file"].asJsonObject["original_filename"].asString)
    }

    @Test
    fun aFileOverTheLimitIsNeitherUploadedNorSent() {
        // The oversized file is refused before upload, so one upload request and one new message
        // mean only rules.pdf went out.
        val chat = pick(file("scan.pdf", 16_194_305), file("rules.pdf", 3000))
        waitFor { chat.messages.size == 2 }
        assertEquals(1, requests("POST", Regex("/uploadcare")).size)
        assertEquals("rules.pdf", chat.messages.last()["file"].asJsonObject["original_filename"].asString)
        // The host hears of the refused file from the app the SDK started with.
        val events = shadowOf(SyneVik.koinApp.koin.get<Context>() as Application).broadcastIntents.filter { it.getSerializableExtra("HC_EVENT_TYPE") == SyneVik.Event.MESSAGE_SENDING }
        assertEquals(listOf("error_message_sending"), events.mapNotNull { (it.getSerializableExtra("HC_EVENT_DATA") as Map<*, *>)["error"] })
    }

    @Test
    fun aFailedUploadShowsAsFailed() {
        val outage = java.util.concurrent.CountDownLatch(1)
        // The latch holds the upload until it is counted down, and the upload then fails.
        server.outage = outage
        val (screen, chat) = openReceiptChat()
        screen.pick(file("lost.pdf", 3000).path)
        val row = { all<FileMessageView>(screen.window.decorView).singleOrNull { all<TextView>(it).any { text -> text.text == "lost.pdf" } } }
        val progressShown = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            row()?.findViewById<View>(R.id.hc_progress_bar_container)?.alpha
        }
        // The alpha is 1 while the upload is held and 0 once it has failed.
        waitFor { progressShown() == 1f }
        assertEquals(1f, progressShown())
        outage.countDown()
        waitFor { progressShown() == 0f }
        assertEquals(0f, progressShown())
        // Only the opening message is in the chat. The failed file was never sent.
        assertEquals(1, chat.messages.size)
        // Nothing is left to cancel.
        assertEquals(View.GONE, row()!!.findViewById<View>(R.id.hc_action_cancel).visibility)
    }

    @Test
    fun theFilePickerWithoutStoragePermissionSaysSo() {
        val (screen) = openReceiptChat()
        screen.findViewById<View>(R.id.buttonAttachments).performClick()
        // No storage permission is granted here, so choosing the file item shows the toast instead
        // of opening the picker.
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.hc_attachment_file))
        assertEquals(listOf("no permissions"), all<TextView>(ShadowToast.getLatestToast().view).map { it.text.toString() })
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}
