/*
 * Opens the SDK's knowledge base screens in Robolectric and checks the texts they show, the HTML
 * handed to an article's WebView and the article ratings the server records. Before sign-in, the
 * organization's tabs_option attribute is set so the support screen opens on its knowledge base.
 * The started intent is then built into an activity by hand. rows and body read what is on screen,
 * with rows moving the main looper's clock in 50 ms steps until its condition holds or waitFor
 * gives up.
 */
package com.synevik.library

import android.os.Looper
import android.view.MotionEvent
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J24–J27: the knowledge base of the seed data, from the support screen. */
@RunWith(RobolectricTestRunner::class)
internal class KnowledgeBaseTest : SdkSessionTest() {

    private val organization get() = server.organization("acme")

    private fun openKnowledgeBase(): SyneVikMainActivity {
        // MainScreenTest shows this value making the support screen open on the knowledge base
        // host fragment.
        organization.attributes.addProperty("tabs_option", 2)
        login()
        SyneVik.showChatScreen()
        // showChatScreen starts an intent, and startedActivity hands it back so Robolectric can
        // build the activity from it.
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, startedActivity()).setup().get()
    }

    /** The texts the screen shows, once [done] holds or five seconds pass. */
    private fun SyneVikMainActivity.rows(done: (List<String>) -> Boolean): List<String> {
        // Frames, and so the lists' layout, come as the clock moves.
        val read = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); all<TextView>(window.decorView).filter { it.isShown }.map { it.text.toString() } }
        // Once done holds, read runs once more and idles again, so the list returned is a fresh
        // read and not the one that met the condition.
        waitFor { done(read()) }
        return read()
    }

    @Test
    fun theCategoriesShowAndASearchFindsArticles() {
        val screen = openKnowledgeBase()
        val shown = screen.rows { "Billing" in it }
        assertTrue(shown.containsAll(listOf("Getting started", "First steps with Acme", "Billing", "Invoices and payments")))

        // A word with a match lists the article "What Acme does", and a word with none shows the
        // no-articles title.
        screen.findViewById<EditText>(R.id.text).setText("anvils")
        assertTrue("What Acme does" in screen.rows { "What Acme does" in it })
        screen.findViewById<EditText>(R.id.text).setText("xylophone")
        assertTrue(app.getString(R.string.hckb_no_articles_title) in screen.rows { app.getString(R.string.hckb_no_articles_title) in it })
    }

    @Test
    fun aCategoryOpensWithItsSectionsAndAnArticleFromIt() {
        val screen = openKnowledgeBase()
        screen.rows { "Getting started" in it }
        click(screen.window.decorView, "Getting started")
        val shown = screen.rows { "Reset a password" in it }
        assertTrue(shown.containsAll(listOf("Accounts", "Create an account", "Reset a password", "What Acme does")))

        click(screen.window.decorView, "Reset a password")
        assertTrue("When you forgot it" in screen.rows { "When you forgot it" in it })
        assertTrue(screen.body().contains("Forgot password"))
    }

    /** The HTML that the article's page was given. */
    private fun android.app.Activity.body(): String =
        shadowOf(all<WebView>(window.decorView).single()).lastLoadData?.data.orEmpty()

    @Test
    fun anArticleOpensFromTheAppAndKeepsItsRating() {
        login()
        SyneVik.openArticle(1000)
        val intent = startedActivity()
        val article = Robolectric.buildActivity(HcKbArticleActivity::class.java, intent).setup().get()
        val description = { all<TextView>(article.window.decorView).any { it.text.toString() == "Sign up in two minutes" } }
        // The HTML and the description fill in separately, so both are waited on.
        waitFor { article.body().isNotEmpty() && description() }
        assertTrue(description() && article.body().contains("Sign up"))

        // A press on the first face, "sad", that slides off every face before it lets go, then a tap on the third, "happy".
        val faces = all<ArticleRatingView>(article.window.decorView).single().getChildAt(1) as ViewGroup
        val (sad, happy) = faces.getChildAt(0) to faces.getChildAt(2)
        // The move and release happen at x = -1, left of every face, so the press that began on
        // sad ends outside all of them and is expected to record nothing.
        listOf(MotionEvent.ACTION_DOWN to sad.left + 1f, MotionEvent.ACTION_MOVE to -1f, MotionEvent.ACTION_UP to -1f).forEach { (action, x) ->
            faces.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, sad.top + 1f, 0))
        }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            faces.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, happy.left + 1f, happy.top + 1f, 0))
        }
        waitFor { organization.articleRatings.isNotEmpty() }
        // A single recorded rating, of type 3, shows that only the tap on happy counted.
        assertEquals(3, organization.articleRatings.single()["type"].asInt)

        // The same intent opens the same article again, so the selection of 3 has to come back
        // from what was saved.
        val again = Robolectric.buildActivity(HcKbArticleActivity::class.java, intent).setup().get()
        waitFor { all<ArticleRatingView>(again.window.decorView).singleOrNull()?.selectedIndex == 3 }
        assertEquals(3, all<ArticleRatingView>(again.window.decorView).single().selectedIndex)
    }
}
