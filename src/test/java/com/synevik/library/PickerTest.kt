/*
 * Drives the SDK's file pickers from an open chat against an in-memory media store, and checks
 * what they list and what reaches the chat. MediaStoreProvider answers the pickers' queries from
 * one SQLite table, and store() fills that table with real files in the cache directory.
 * chatWithMedia registers the provider, adds six files and opens chat 1. openPicker clicks an
 * attachment-menu entry and builds the FilePickerActivity from the intent the chat started;
 * receive hands that activity's result back, and sentFiles waits for the uploads to show up in the
 * server's chat. forgetSelection resets the FilePickerSettings object after each test, because it
 * outlives the test.
 */
package com.synevik.library

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.synevik.library.ui.screens.filepicker.files.FilePickerActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J29, J30: the pickers list what the device's media store holds and hand the picked files to the chat. */
@RunWith(RobolectricTestRunner::class)
internal class PickerTest : SdkSessionTest() {

    /** The device's media store as the pickers ask it: one table of files, queried in SQL. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * A null path makes the database live in memory only, so each provider instance starts
         * with an empty files table; the column names are the MediaStore ones that store() fills.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)")
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            if (uri.lastPathSegment!!.all(Char::isDigit)) db.query("files", projection, "_id=?", arrayOf(uri.lastPathSegment), null, null, null)
            else db.query("files", projection, selection, args, null, null, order)

        /**
         * getType and openFile both query by item uri, so they work only for uris that end in a
         * row id; each reads the single requested column of the first row.
         */
        override fun getType(uri: Uri) = query(uri, arrayOf("mime_type"), null, null, null).use { it.moveToFirst(); it.getString(0) }

        /**
         * Opens the file on disk named in _data, read-only, so the picker and the upload read the
         * bytes that store() wrote.
         */
        override fun openFile(uri: Uri, mode: String) = query(uri, arrayOf("_data"), null, null, null).use {
            it.moveToFirst()
            ParcelFileDescriptor.open(File(it.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, db.insert("files", null, values).toString())

        /**
         * Rows are never changed or removed here; update and delete both report zero rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** Makes the file [name] in the folder [folder] and puts it in the media store. */
    private fun store(folder: String, name: String, mediaType: Int, mimeType: String) {
        // Each file holds 1500 bytes (0, 1, 2, … wrapped by toByte), so the _size stored next is
        // 1500. The folder is created under cacheDir first so that writeBytes has a parent to
        // write into.
        val file = File(app.cacheDir, "$folder/$name").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1500) { it.toByte() }) }
        app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", file.path); put("_display_name", name); put("title", name.substringBefore('.')); put("_size", file.length())
            // bucket_id comes from the folder name's hash, so files in the same folder share a
            // bucket. date_added is in seconds since the epoch, hence the division by 1000.
            put("mime_type", mimeType); put("media_type", mediaType); put("bucket_id", folder.hashCode().toString())
            put("bucket_display_name", folder); put("date_added", System.currentTimeMillis() / 1000)
        })
    }

    /**
     * Runs after every test. FilePickerSettings keeps its selection and multiple flag between
     * tests, so both are reset here; otherwise a file picked in one test, or multi-select mode,
     * would carry over into the next.
     */
    @After
    fun forgetSelection() {
        FilePickerSettings.clearSelection()
        FilePickerSettings.multiple = false
    }

    /** Chat 1 open, with storage readable and the media store holding photos, a video and documents. */
    private fun chatWithMedia(): Pair<SyneVikMainActivity, StandInServer.Chat> {
        // Registers the provider under the "media" authority used by MediaStore uris, so the
        // pickers' queries reach it. This has to happen before store(), which inserts through the
        // content resolver.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // Adds two images in different folders, one video, and three files of no media type (a
        // PDF, a text file and an MP3). The tests expect the document picker to list only the PDF
        // and the text file.
        store("Camera", "beach.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg")
        store("Screenshots", "error.png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png")
        store("Camera", "waves.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4")
        store("Download", "terms.pdf", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "application/pdf")
        store("Download", "notes.txt", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "text/plain")
        store("Download", "song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "audio/mpeg")
        // Grants storage read access before the chat opens, so the pickers can query the media
        // store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return openReceiptChat()
    }

    /** Picks [action] in the chat's attachment menu and opens the picker it starts. */
    private fun SyneVikMainActivity.openPicker(action: Int): FilePickerActivity {
        // The attachment button opens a dialog, and the wanted entry is clicked by its label text
        // in the newest dialog.
        findViewById<View>(R.id.buttonAttachments).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(action))
        // The chat starts the picker for a result. peek leaves that intent in the queue for
        // receive to take later, and the test builds the picker from it. The picker's lists fill
        // only after setup, so this waits until some RecyclerView has items.
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, shadowOf(this).peekNextStartedActivityForResult().intent).setup().get()
        waitFor { all<RecyclerView>(picker.window.decorView).any { (it.adapter?.itemCount ?: 0) > 0 } }
        return picker
    }

    /** Hands what [picker] returned to the chat that started it. */
    private fun SyneVikMainActivity.receive(picker: FilePickerActivity) {
        // The picker has to have finished itself after a pick or after Done. The queued intent is
        // then taken, and the picker's result code and data are delivered to the chat as the reply
        // to it.
        assertEquals(true, picker.isFinishing)
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Collects the attached children of every RecyclerView that is shown, so lists on hidden tab
     * pages are skipped.
     */
    private fun tiles(picker: Activity) = all<RecyclerView>(picker.window.decorView).filter { it.isShown }.flatMap { list -> (0 until list.childCount).map(list::getChildAt) }

    /**
     * The server's chat starts with the agent's receipt request, so the uploads are complete once
     * it holds 1 + count messages. Names are sorted so that upload order does not matter. If five
     * seconds pass first, the list holds whatever arrived.
     */
    private fun sentFiles(chat: StandInServer.Chat, count: Int): List<String> {
        waitFor { chat.messages.size == 1 + count }
        return chat.messages.drop(1).map { it["file"].asJsonObject["original_filename"].asString }.sorted()
    }

    @Test
    fun theDocumentPickerListsDocumentsByTypeAndSendsThePickedOne() {
        val (screen, chat) = chatWithMedia()
        val picker = screen.openPicker(R.string.hc_attachment_file)
        val tabs = all<TabLayout>(picker.window.decorView).single()
        // Only two tabs appear, one per document type; the MP3 is in neither tab, even though it
        // is stored in Download too.
        assertEquals(listOf("PDF", "TXT"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Rows are keyed by the text of their file_name_tv view, so a row can be tapped by file
        // name.
        val rows = tiles(picker).associateBy { row -> all<TextView>(row).first { it.id == R.id.file_name_tv }.text.toString() }
        assertEquals(setOf("terms.pdf", "notes.txt"), rows.keys)
        rows.getValue("terms.pdf").performClick()
        screen.receive(picker)
        assertEquals(listOf("terms.pdf"), sentFiles(chat, 1))
    }

    @Test
    fun theMediaPickerShowsPhotosFromAllFoldersAndSendsATappedOne() {
        val (screen, chat) = chatWithMedia()
        val picker = screen.openPicker(R.string.hc_images)
        val tiles = tiles(picker)
        // Only the two images are listed, from both Camera and Screenshots, and neither tile shows
        // the video icon.
        assertEquals(2, tiles.size)
        assertEquals(listOf(View.GONE, View.GONE), tiles.map { it.findViewById<View>(R.id.video_icon).visibility })
        // In single-selection mode a tap picks the file and finishes the picker; the first tile is
        // expected to be error.png.
        tiles.first().performClick()
        screen.receive(picker)
        assertEquals(listOf("error.png"), sentFiles(chat, 1))
    }

    @Test
    fun withMultipleSelectionThePickerAddsVideosAndSendsAllPickedWhenDone() {
        // Set before the picker opens, so it is created in multi-select mode; forgetSelection
        // resets it afterwards.
        FilePickerSettings.multiple = true
        val (screen, chat) = chatWithMedia()
        val picker = screen.openPicker(R.string.hc_images)
        val tabs = all<TabLayout>(picker.window.decorView).single()
        assertEquals(listOf(app.getString(R.string.hc_images), app.getString(R.string.hc_videos)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Clicking every shown tile selects three files, the video included. The picker stays
        // open, and its counter shows 3 until action_more sends them all.
        tiles(picker).forEach { it.performClick() }
        assertEquals(false, picker.isFinishing)
        assertEquals("3", picker.findViewById<TextView>(R.id.unread).text.toString())
        picker.findViewById<View>(R.id.action_more).performClick()
        screen.receive(picker)
        assertEquals(listOf("beach.jpg", "error.png", "waves.mp4"), sentFiles(chat, 3))
    }
}
