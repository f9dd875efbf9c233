/*
 * Renders knowledge-base article HTML, restyles it after every page load and reports link taps,
 * image taps and readiness to a Listener. loadHtml escapes the markup and loads it as data;
 * onPageFinished then fetches CSS on an IO thread and runs two javascript: URLs on the main
 * thread. The style script calls the bridge's onScriptLoaded, which posts onPageReady 500 ms
 * later. Image requests whose URL matches imageUrlRegex are decoded through Coil and scaled to the
 * view width. setTheme must run before a page finishes loading to affect that page.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.HcColorUtils
import com.synevik.library.calculateHeight
import com.synevik.library.getColorCompat
import com.synevik.library.core.options.design.HCTheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ArticleWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : WebView(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * Each access builds a new Job, so each launch gets its own parent job and runs on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    private val imageUrlRegex = Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")

    private var isLightTheme = true
    private var bridge: ScriptBridge? = null

    var listener: Listener? = null
        set(value) {
            field = value
            // The old bridge is unregistered and cleared so its pending onPageReady cannot fire; a
            // null listener leaves no "AndroidCallback" object at all.
            removeJavascriptInterface("AndroidCallback")
            bridge?.clear()
            bridge = value?.let { ScriptBridge(it).also { created -> addJavascriptInterface(created, "AndroidCallback") } }
        }

    init {
        // A transparent background lets the host's background show through.
        setBackgroundColor(0)
        settings.javaScriptEnabled = true

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                injectStyles()
            }
            override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
                // A null URL becomes "", fails the match and takes default loading.
                return if(imageUrlRegex.matches(url ?: "")) {
                    // runBlocking holds the WebView's request thread until Coil finishes; a null
                    // drawable falls back to default loading.
                    runBlocking { Coil.imageLoader(context).execute(ImageRequest.Builder(context).data(url).allowHardware(false).build()).drawable }?.let {
                        // The bitmap takes the view's width, and calculateHeight gets the image's
                        // intrinsic size and that width.
                        val bitmap = it.toBitmap(this@ArticleWebView.width, calculateHeight(it.intrinsicWidth.toFloat(), it.intrinsicHeight.toFloat(), this@ArticleWebView.width))
                        WebResourceResponse("image/gif", "UTF-8", encodeBitmap(bitmap, Bitmap.CompressFormat.PNG))
                    } ?: super.shouldInterceptRequest(view, url)

                } else super.shouldInterceptRequest(view, url)
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Every navigation goes to the listener and returning true keeps the WebView on
                // the article; with no listener the tap is dropped.
                listener?.onUrlClicked(url.toString())
                return true
            }
        }
        webChromeClient = WebChromeClient()
    }

    fun setTheme(theme: HCTheme) {
        // Only stored here; injectStyles reads it, so a change shows on the next page load.
        isLightTheme = HcColorUtils.isLightColor(context.getColorCompat(theme.messageArea.backgroundColor))
    }

    fun loadHtml(html: String) {
        loadData(prepareHtml(html), "text/html; charset=utf-8", "UTF-8")
    }

    private fun prepareHtml(html: String): String {
        // In data loading '#' would start a fragment and cut the page, so "color:#fff" becomes
        // "color:%23fff"; protocol-relative sources get https because a data page has no web
        // scheme to inherit.
        return html.replace("#".toRegex(), "%23").replace("src=\"//", "src=\"https://")
    }

    private fun encodeBitmap(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat): InputStream {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 80 has no effect for it.
        bitmap.compress(compressFormat, 80, outputStream)
        val byteArray = outputStream.toByteArray()
        return ByteArrayInputStream(byteArray)
    }

    private fun injectStyles() = launch {
        // The CSS is read off the main thread, then both scripts are loaded back on Main.
        withContext(Dispatchers.IO) { loadStyle() }.also {
            try {
                loadUrl(buildStyleScript(it, isLightTheme))
                loadUrl(imageClickScript())
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Loads the remote stylesheet, falling back to the bundled one, and returns it Base64-encoded
    private fun loadStyle(): String {
        val css = try {
                URL("https://cdn.example/assets/css/sdk/main.min.css").openStream().buffered().use { it.readBytes() }
            }
            catch (e: Exception) {
                try {
                    context.assets.open("kb.css").buffered().use { it.readBytes() }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    return ""
                }
            }
        return try {
            // NO_WRAP keeps newlines out, which would break the single-quoted JS string passed to
            // atob.
            Base64.encodeToString(css, Base64.NO_WRAP)
        }
        catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun buildStyleScript(style: String, isLightTheme: Boolean): String {
        return StringBuilder("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = window.atob('$style');" +
                "parent.appendChild(style);").also {
            // Runs only if the preceding JS statements did not throw, so onPageReady signals that
            // the styles are in place.
            it.append("AndroidCallback.onScriptLoaded();")
            if(!isLightTheme) it.append("var body = document.body; body.classList.add(\"dark-theme\");")
        }
        .append("})()")
        .toString()
    }

    private fun imageClickScript(): String {
        // Handlers are attached only to img elements present when this runs.
        return "javascript:(function()" +
                "{var imgs=document.getElementsByTagName(\"img\");for(var i=0;i<imgs.length;i++){imgs[i].pos = i;imgs[i].onclick=" +
                "function(){AndroidCallback.onImageClicked(this.src);}}})()"
    }

    interface Listener {
        fun onPageReady()
        fun onImageClicked(url: String)
        fun onUrlClicked(url: String)
    }

    class ScriptBridge(listener: Listener?) {

        var listener: Listener? = listener
            private set

        private val handler = Handler(Looper.getMainLooper())
        /**
         * Posted on the main looper, so onPageReady runs on the main thread.
         */
        private val pendingCallback = Runnable { listener?.onPageReady() }

        @JavascriptInterface
        fun onScriptLoaded() {
            handler.postDelayed(pendingCallback, 500)
        }

        @JavascriptInterface
        fun onImageClicked(src: String) {
            listener?.onImageClicked(src)
        }

        fun clear() {
            // Cancels an onPageReady still waiting out its delay.
            handler.removeCallbacks(pendingCallback)
            listener = null
        }
    }
}
