package com.synevik.library

import android.app.Application
import android.app.Instrumentation
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.JsonObject
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.standin.StandInServer
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * A host app started with the SDK's provider, against the stand-in server: the public calls' answers
 * awaited on the main looper, and a log-out after each test, since the SDK's Koin graph outlives it.
 */
internal abstract class SdkSessionTest {

    /**
     * Each instance starts its own server.
     */
    protected val server = StandInServer.start()
    protected val app = RuntimeEnvironment.getApplication()

    init {
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            // Creates each provider in the manifest, as Android does at app start. The SDK's
            // provider builds its graph here.
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // A host's merged manifest starts WorkManager at app start; it lives on, as the SDK does.
        try { WorkManager.getInstance(app) } catch (e: IllegalStateException) { WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build()) }
    }

    @After
    fun stop() {
        // Log out while the server still answers, wait for the state to settle, then clear the
        // cache, and only then stop the server.
        SyneVik.logout()
        waitFor { SyneVik.getState() == SyneVik.State.READY }
        SyneVik.clearCache()
        server.shutdown()
    }

    /** What the SDK last started: it starts from the app it started with, whose graph outlives that app's test. */
    protected fun startedActivity(): Intent {
        // Reads the main thread through the graph's Application and not this test's app, since the
        // graph was built with the first one.
        val thread = ReflectionHelpers.getField<Any>((SyneVik.koinApp.koin.get<Context>() as Application).baseContext, "mMainThread")
        val instrumentation = shadowOf(ReflectionHelpers.callInstanceMethod<Instrumentation>(thread, "getInstrumentation"))
        return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity")
    }

    /** Runs the main looper until [done] or five seconds pass. */
    protected fun waitFor(done: () -> Boolean) {
        // Returns quietly when time runs out. A caller must assert on its own.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Collects what a callback answers: the result, or "error:" and the message. */
    private class Answer<T : Any> : Callback<T>() {
        /**
         * Stays null until either callback runs, since a result is never null.
         */
        var value: Any? = null
        override fun onSuccess(result: T) { value = result }
        override fun onError(message: String) { value = "error:$message" }
    }

    /**
     * Null if neither callback ran within five seconds.
     */
    protected fun <T : Any> await(call: (Callback<T>) -> Unit): Any? {
        val answer = Answer<T>()
        call(answer)
        waitFor { answer.value != null }
        return answer.value
    }

    protected fun user(name: String = "Ann Lee") = HCUser.Builder().withUserId("u-1").withName(name).build()

    protected fun login(secret: String = "acme-app-secret", options: HCOptions? = null) =
        await<Any> { SyneVik.initialize("acme", 4, secret, user(), it, options) }

    /** A chat of the signed-in customer on the stand-in, with the agent's messages [texts]. */
    protected fun chat(id: Int, texts: List<String>): StandInServer.Chat = server.organization("acme").let { organization ->
        server.Chat(id, organization.customers.single()).apply {
            texts.forEach { text -> add(JsonObject().apply { addProperty("text", text); addProperty("from", "agent") }) }
            organization.chats += this
        }
    }

    protected fun requests(method: String, path: Regex) =
        server.requests.filter { it.method == method && path.matches(it.path!!.substringBefore('?')) }

    /** The support screen opened on chat [id], as a tap on the chat or a push opens it. */
    protected fun openChat(id: Int): SyneVikMainActivity {
        val intent = SyneVikMainActivity.createIntent(app).putExtra("id", id)
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
    }

    /** Signs in and opens chat 1, in which the agent asks for a receipt, once that line shows. */
    protected fun openReceiptChat(): Pair<SyneVikMainActivity, StandInServer.Chat> {
        login()
        val chat = chat(1, listOf("Send me the receipt"))
        return openChat(1).apply { texts { "Send me the receipt" in it } } to chat
    }

    /** The texts the open chat shows, newest first, once [done] holds or five seconds pass. */
    protected fun SyneVikMainActivity.texts(done: (List<String?>) -> Boolean): List<String?> {
        // No chat fragment gives an empty list. A renamed messages field throws.
        val read = {
            val fragment = supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull()
            @Suppress("UNCHECKED_CAST")
            (fragment?.let { ChatFragment::class.java.getDeclaredField("messages").apply { isAccessible = true }.get(it) } as List<ChatMessage>?)
                .orEmpty().map { it.text }
        }
        // Reads again after the wait, so the result may still fail [done] when time ran out.
        waitFor { done(read()) }
        return read()
    }

    /** The views under [root] that are [T]. */
    protected inline fun <reified T : View> all(root: View): List<T> = views(root).filterIsInstance<T>()

    protected fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Clicks the first clickable view that holds the text [text], or whose child does. */
    protected fun click(root: View, text: String) {
        // Runs pending layout first, so a view just added, as in a new dialog, is found.
        shadowOf(Looper.getMainLooper()).idle()
        // An exact text match; throws when none matches.
        var view: View = all<TextView>(root).first { it.text.toString() == text }
        // Climbs to the nearest clickable ancestor. With none, the cast at the root fails.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }
}
