/*
 * Splits a message text into typed pieces. Each rule's regex matches mark cut points, a match
 * nested strictly inside another is merged into the outer one, and the gaps between matches take
 * the default type. Rules are registered with addRule and setDefaultType before parse runs; both
 * return the collector, so the calls chain. Each piece is then turned into a MessageContent by its
 * type: iframe and Markdown image markup are unpacked to their URL, and pieces whose type no
 * branch handles are dropped.
 */
package com.synevik.library

import com.gapps.library.utils.isVideoUrl
import java.util.regex.Pattern

internal class EmbedCollector {

    inner class Rule(var pattern: Pattern, var type: ItemType)

    /**
     * Rules run in insertion order, so a later rule matching the same start and end overwrites the
     * earlier rule's type for that range.
     */
    private var rules = arrayListOf<Rule>()
    private var defaultType = ItemType.NONE

    fun addRule(pattern: Pattern, type: ItemType): EmbedCollector {
        rules.add(Rule(pattern, type))
        return this
    }

    fun setDefaultType(type: ItemType): EmbedCollector {
        this.defaultType = type
        return this
    }

    /**
     * Based on [rules], parses [text]
     * into list of [MessageContent]
     */
    fun parse(text: String): List<MessageContent> {
        val segmentsMap = mutableMapOf<IntRange, ItemType>()
        // Sorted cut points in the text. 0 is always present, so the piece before the first match
        // is kept.
        val indices = sortedSetOf(0)

        rules.forEach { rule ->
            with(rule.pattern.matcher(text)) {
                while (find()) {
                    val start = start()
                    val end = end()

                    indices.add(start)
                    indices.add(end)
                    // Keyed by the match's start and end, the same pair the rebuild step looks up
                    // to find a piece's type.
                    segmentsMap[IntRange(start, end)] = rule.type

                    // Removes the cuts of any earlier match lying strictly inside this one, or
                    // this match's own cuts if it lies strictly inside an earlier one, so a nested
                    // match becomes part of the outer piece.
                    segmentsMap.keys.forEach { key ->
                        if (key.first > start && key.last < end) {
                            indices.remove(key.first)
                            indices.remove(key.last)
                        }
                        if (key.first < start && key.last > end) {
                            indices.remove(start)
                            indices.remove(end)
                        }
                    }
                }
            }
        }

        // Closes the last piece at text.length: "abc" with no matches gives {0, 3}, one piece.
        // Empty text leaves {0}, so the result is empty; a boundary already there stays single.
        indices.add(text.length)

        return indices.zipWithNext().mapNotNull { (start, end) ->
            val range = start until end
            // Only a piece whose bounds equal a recorded match gets that match's type. For
            // example, cuts {0,4,15,18} with a match at 4..15 give default, matched, default.
            val type = segmentsMap[IntRange(start, end)] ?: defaultType
            val subtext = text.substring(range).trimIndent()

            // The checks run in this order, so a type that passes several of them takes the first
            // branch.
            when {
                type.isFile() -> {
                    MessageContent.FileContent(ChatMessage.File())
                }
                type.isKnowledgeBase() -> {
                    MessageContent.ArticleContent(ChatMessage.Article())
                }
                type.isKnowledgeBaseItem() -> {
                    MessageContent.LocationContent(ChatMessage.Location())
                }
                type.isVideo() -> {
                    val regexIframe = "(?:<|&lt;)iframe.+((?<=src=\").*?(?=[\"])).+(?:<|&lt;)\\/iframe(?:>|&gt;)".toRegex()
                    val regexTitle = "((?<=src=\").*?(?=[\"]))|((?<=title=\").*?(?=[\"]))".toRegex()

                    if (subtext.matches(regexIframe)) {
                        // The url is the first src hit and the title the first title hit, in
                        // whichever order they come.
                        val url = regexTitle.findAll(subtext).firstNotNullOfOrNull { it.groups[1]?.value } ?: ""
                        val title = regexTitle.findAll(subtext).firstNotNullOfOrNull { it.groups[2]?.value }
                            ?.takeUnless { it.isBlank() } ?: "🌐 Iframe"

                        if (url.isVideoUrl()) {
                            MessageContent.VideoContent(url)
                        } else {
                            MessageContent.TextContent("[${title}]($url)")
                        }
                    } else {
                        MessageContent.VideoContent(subtext)
                    }
                }
                type.isImage() -> {
                    // Matches full Markdown image syntax, and group 1 is the URL. For example,
                    // ![cat](pic.png "Cat") gives pic.png.
                    val regex = "!\\[[^\\]]*\\]\\((.*?)\\s*(\"(?:.*[^\"])\")?\\s*\\)".toRegex()

                    if (subtext.matches(regex)) {
                        regex.find(subtext)?.groups?.get(1)?.value?.let {
                            MessageContent.ImageContent(it)
                        } ?: MessageContent.ImageContent(subtext)
                    } else {
                        MessageContent.ImageContent(subtext)
                    }
                }
                type.isText() -> {
                    MessageContent.TextContent(subtext)
                }
                else -> {
                    // Types that none of the checks accept give null, which mapNotNull drops from
                    // the result.
                    null
                }
            }
        }
    }
}
