/*
 * Provides process-wide emoji lookup. initEmojiData loads a simple shortcode table and the full
 * emoji list from assets into in-memory maps, and findEmoji, isEmoji and replaceShortcodes read
 * from them. Until initEmojiData has run, the maps are empty and lookups return null.
 */
package com.synevik.library.utils.emojify

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.synevik.library.nullIfBlank

object EmojiUtils : EmojiFormatter() {
    private val emojiList: MutableList<Emoji> = ArrayList()
    private var emojiByChar: MutableMap<String, Emoji> = HashMap()
    private var aliasMap: MutableMap<String, Emoji> = HashMap()
    private val simpleHelper = SimpleEmojiHelper()

    fun initEmojiData(context: Context) {
        // Runs on every call and sits outside the try, so asset or parse errors here reach the
        // caller.
        simpleHelper.init(context)

        // The full list loads only once. If parsing throws, the maps stay empty and the next call
        // tries again.
        if (aliasMap.isEmpty()) {
            try {
                val gson = GsonBuilder().enableComplexMapKeySerialization().setLenient().create()

                val inputStream = context.assets.open("emoticons/emoji.json")
                val emojiBundled = inputStream.bufferedReader().use { it.readText() }

                val token = object : TypeToken<List<Emoji>>() {}.type
                emojiList.addAll(gson.fromJson(emojiBundled, token))
                // When an alias appears on several entries, the later entry in the list wins.
                aliasMap.putAll(emojiList.flatMap { emoji -> emoji.getAliases().map { alias -> alias to emoji } })
                emojiByChar.putAll(emojiList.map { it.getEmoji() to it })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun findEmoji(code: String?): Emoji? {
        val code = nullIfBlank(code)
        if (code == null) return null

        // The simple table takes priority and yields a new Emoji that holds only the character and
        // its surrogate HTML.
        simpleHelper.lookup(code)?.let {
            val fakeEmoji = Emoji()
            fakeEmoji.setEmoji(it)
            return fakeEmoji
        }
        return aliasMap[code] ?: aliasMap[""] ?: emojiByChar[code] ?: emojiByChar[""]
        ?: getEmojiPattern().matcher(code).let { matcher ->
            if (matcher.find()) {
                // For input like ":name:", the text between the colons is looked up as an alias.
                aliasMap[matcher.group(1) ?: ""]
            } else null
        }
    }

    fun containsAlias(code: String) = aliasMap.containsKey(code)

    fun isEmoji(code: String?) = code?.let { findEmoji(it) != null } ?: false

    fun replaceShortcodes(text: String?): String? {
        if (text == null) {
            return null
        }

        // The whole colon-wrapped match is replaced, so "hi :x:" with a known alias x becomes "hi
        // " followed by that emoji.
        return getEmojiPattern().toRegex().replace(text) { matchResult: MatchResult ->
            val alias = matchResult.groups[1]?.value
            // Shortcodes that are not recognised are left in place.
            findEmoji(alias)?.getEmoji() ?: matchResult.value
        }
    }

}
