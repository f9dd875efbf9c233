// Stand-in for the video-preview library's VideoService (not served by any registry here):
// reads a video page through the given OkHttp client and takes its Open Graph title and image.
package com.gapps.library.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.gapps.library.api.models.video.VideoPreviewModel
import com.gapps.library.utils.isVideoUrl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class VideoService private constructor(
    private val httpClient: OkHttpClient,
    private val cache: MutableMap<String, VideoPreviewModel>?,
    private val log: Boolean
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Answers on the main thread, with [VideoPreviewModel.error] when the link gives no preview. */
    fun loadVideoPreview(url: String?, callback: (VideoPreviewModel) -> Unit) {
        if (url == null || !isVideoUrl(url)) return callback(VideoPreviewModel.error(url))
        cache?.get(url)?.let { return callback(it) }
        val request = Request.Builder().url(if (url.startsWith("http")) url else "https://$url").build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (log) Log.w(TAG, "preview of $url failed", e)
                mainHandler.post { callback(VideoPreviewModel.error(url)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val html = response.use { if (it.isSuccessful) it.body?.string() else null }
                val title = html?.let { meta(it, "og:title") ?: Regex("<title[^>]*>([^<]*)</title>").find(it)?.groupValues?.get(1) }
                val preview = if (title.isNullOrBlank()) VideoPreviewModel.error(url)
                else VideoPreviewModel(url, unescape(title.trim()), html.let { meta(it, "og:image") })
                if (!title.isNullOrBlank()) cache?.put(url, preview)
                mainHandler.post { callback(preview) }
            }
        })
    }

    private fun meta(html: String, property: String): String? {
        val tag = Regex("<meta[^>]+(property|name)=\"$property\"[^>]*>", RegexOption.IGNORE_CASE).find(html)?.value
        return tag?.let { Regex("content=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }?.let(::unescape)
    }

    private fun unescape(text: String) = text.replace("&amp;", "&").replace("&quot;", "\"")
        .replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")

    class Builder {
        private var httpClient: OkHttpClient? = null
        private var cache = false
        private var log = false

        fun with(context: Context) = apply { }
        fun httpClient(client: OkHttpClient) = apply { httpClient = client }
        fun enableCache(enable: Boolean) = apply { cache = enable }
        fun enableLog(enable: Boolean) = apply { log = enable }

        fun build() = VideoService(httpClient ?: OkHttpClient(), if (cache) ConcurrentHashMap() else null, log)
    }

    private companion object {
        const val TAG = "VideoService"
    }
}
