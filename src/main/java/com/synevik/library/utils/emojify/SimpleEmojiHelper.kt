/*
 * Maps shortcodes to emoji strings read from a JSON object asset. init fills the map and lookup
 * reads it, returning null for unknown shortcodes or before init has run.
 */
package com.synevik.library.utils.emojify

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SimpleEmojiHelper {
    /**
     * Keeps file order, and a repeated init overwrites existing keys.
     */
    private val emojiMap = LinkedHashMap<String, String>()

    fun init(context: Context) {
        val gson = GsonBuilder().enableComplexMapKeySerialization().setLenient().create()

        val inputStream = context.assets.open("emoticons/simple_emoji.json")
        val emojiBundled = inputStream.bufferedReader().use { it.readText() }

        val type: Type = object : TypeToken<Map<String, String>>() {}.type
        // Errors from opening or parsing the asset are not caught here.
        val map: Map<String, String> = gson.fromJson(emojiBundled, type)

        emojiMap.putAll(map)
    }

    fun lookup(shortcode: String): String?{
        return emojiMap[shortcode]
    }
}
