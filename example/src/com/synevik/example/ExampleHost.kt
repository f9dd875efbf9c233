package com.synevik.example

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The example host app, run under Robolectric: an app of its own (com.synevik.example) whose
 * manifest holds the SDK's provider, services and activities as its build would merge them. Its
 * start runs the SDK's provider; the stand-in server stands where the SDK's servers would be. The
 * app signs in with the organisation, app id and secret of the stand-in's seed data, opens the
 * support screen, prints what the SDK reports and what the screen holds, and saves a picture of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {

    /** Runs the main looper until [done] or ten seconds pass. */
    private fun waitFor(done: () -> Boolean) {
        // The ten-second cap keeps a condition that never comes true from hanging the test. The
        // loop then simply returns, and the prints that follow show how far things got.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Work posted to the main looper runs only when it is idled here. The short sleep
            // leaves time for work on other threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        val server = StandInServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Android creates the providers of the app's manifest as the app starts.
            val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            // Each provider is created with its own ProviderInfo, so it gets the authority its
            // manifest entry gives it. The cast is unchecked, which is why the warning is
            // suppressed.
            providers.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
            println("Example host ${app.packageName} started; providers: ${providers.joinToString { it.authority }}")
            println("SDK state after start-up: ${SyneVik.getState()}")

            var answer: String? = null
            val user = HCUser.Builder().withUserId("example-1").withName("Ann Lee").build()
            SyneVik.initialize("acme", 4, "acme-app-secret", user, object : Callback<Any>() {
                override fun onSuccess(result: Any) { answer = "signed in" }
                override fun onError(message: String) { answer = "not signed in: $message" }
            })
            // If neither callback comes within ten seconds, answer stays null and the next line
            // prints null.
            waitFor { answer != null }
            println("Log-in: $answer; SDK state: ${SyneVik.getState()}; customer: ${SyneVik.getUser()?.name}")

            // The support team writes to the customer first: two chats on the stand-in.
            val organization = server.organization("acme")
            listOf("Welcome to Acme support!", "Your order has shipped.").forEachIndexed { index, text ->
                organization.chats += server.Chat(index + 1, organization.customers.single()).apply {
                    add(JsonObject().apply { addProperty("text", text); addProperty("from", "agent") })
                }
            }

            SyneVik.showChatScreen()
            // nextStartedActivity is the intent that showChatScreen started. Robolectric does not
            // launch it, so it is built and set up here by class name. The !! fails the test if no
            // activity was started.
            val screen = Robolectric.buildActivity(Class.forName(shadowOf(app).nextStartedActivity.component!!.className) as Class<android.app.Activity>)
                .setup().get()
            val list = { screen.findViewById<RecyclerView>(com.synevik.library.R.id.chats_list) }
            waitFor { (list()?.adapter?.itemCount ?: 0) >= 2 }
            // One more idle lets pending layout run, so the rows below exist as child views.
            shadowOf(Looper.getMainLooper()).idle()

            val title = screen.findViewById<TextView>(com.synevik.library.R.id.toolbar_title)?.text
            println("Support screen: ${screen.javaClass.simpleName}, title: $title")
            list()?.let { rows ->
                for (index in 0 until rows.childCount) {
                    val row = rows.getChildAt(index)
                    val name = row.findViewById<TextView>(com.synevik.library.R.id.full_name)?.text
                    val message = row.findViewById<TextView>(com.synevik.library.R.id.last_message)?.text
                    println("  chat: $name: $message")
                }
            }

            val root = screen.window.decorView
            // createBitmap throws if the decor view has zero width or height, so the screen must
            // be laid out by now.
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            // The relative path resolves against the working directory. Opening the stream throws
            // if the target directory does not exist.
            val file = File("target/example-support-screen.png")
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved a picture of the screen: ${file.path}")
        } finally {
            server.shutdown()
        }
    }
}
