package com.synevik.library

/**
 * Converts rich text (block/inline) document into content blocks for chat API.
 *
 * @property role Role of the message.
 * @property textReplacementData Text replacements used by the variable formatter.
 * @property variables Bot parameters whose type selects the text formatter.
 */
class RichTextConverter(
    private val role: String,
    private val textReplacementData: Map<String, String>,
    private val variables: ChatMessage.BotParameters? = null
) {
    /**
     * Parse list of rich text chat messages.
     * @param contentBlocks Blocks to parse.
     */
    suspend fun convertAll(contentBlocks: List<ContentBlock>): List<MessageContent> =
        contentBlocks.mapNotNull(::convertBlock).flatten()

    /**
     * Parse inline rich text children of a block into markdown content.
     * @param contentBlock Block to parse.
     */
    private fun parseChildren(contentBlock: ContentBlock): List<MessageContent>? {
        // A block without children yields null, so convertAll drops it instead of emitting empty
        // content.
        val children = contentBlock.children() ?: return null
        val body = StringBuilder()

        for (child in children) {
            // The when has no else branch, so every InlineType value must be handled here and
            // adding one fails to compile until it is.
            val type = InlineType.fromValue(child.type())
            val element = when (type) {
                InlineType.TEXT -> {
                    val text = child.text().orEmpty()
                    val inlineElement = formatText(text)
                    applyFormatting(inlineElement, child.formatting())
                }
                InlineType.CODE -> wrapCode(child.code(), child.isInline())
                InlineType.LINK -> buildLink(child.url(), child.children())
            }

            // A null element (code child with no code) is appended as the text "null" by
            // StringBuilder.
            body.append(element)
        }

        // Children are concatenated into one markdown string first, so markers spanning several
        // children are parsed together.
        return parseMessages(body.toString(), role)
    }

    /**
     * Parse msg into content block.
     * @param contentBlock Block to parse.
     */
    private fun convertBlock(contentBlock: ContentBlock): List<MessageContent>? {
        // Every block type returns null or a list; nulls are dropped and lists flattened by the
        // caller.
        return when (BlockType.fromValue(contentBlock.type())) {
            BlockType.NONE -> null
            BlockType.TEXT -> {
                val pureText = contentBlock.text()
                listOfNotNull(pureText?.let(MessageContent::TextContent))
            }
            BlockType.BLOCK -> parseChildren(contentBlock)
            BlockType.CODE -> listOfNotNull(contentBlock.code()?.let { MessageContent.TextContent("```$it```") })
            BlockType.IMAGE -> {
                val imageUri = contentBlock.imageUrl() ?: return null
                listOf(MessageContent.ImageContent(imageUri))
            }
            BlockType.BLOCKQUOTE -> {
                val node = contentBlock.children() ?: return null
                // Nested blocks are converted recursively, so quotes may contain quotes; an empty
                // result still yields an empty Quote.
                val content = node.mapNotNull(::convertBlock).flatten()
                listOf(MessageContent.QuoteContent(content))
            }
            BlockType.KNOWLEDGE_BASE -> {
                val id = contentBlock.articleId() ?: return null
                listOf(MessageContent.ArticleContent(ChatMessage.Article(id)))
            }
        }
    }

    /**
     * Format text using [variables] parameter type.
     * @param inlineElement Element to format.
     */
    private fun formatText(inlineElement: String): String =
        when (variables?.type) {
            // Only the parameter type picks the formatter; textReplacementData is used just for
            // BOOLEAN.
            ChatMessage.BotParameters.ParameterType.DATE -> DateFormatter(role)
            ChatMessage.BotParameters.ParameterType.BOOLEAN -> VariableFormatter(role, textReplacementData)
            else -> DefaultFormatter(role)
        }.apply { parse(inlineElement) }.getLabel()

    /**
     * Wrap code as inline code block or block code block.
     * @param code Code to wrap.
     * @param isInline Is inline.
     */
    private fun wrapCode(code: String?, isInline: Boolean?): String? {
        if (code == null) return null

        // Only an explicit true gives inline backticks; null or false gives a fenced block.
        return if (isInline == true) {
            "`${code}`"
        } else {
            "```${code}```"
        }
    }

    /**
     * Builds clickable inline elements and extract text from it.
     * @param url Link.
     * @param children Link children.
     */
    private fun buildLink(url: String?, children: List<ContentBlock>?): String {
        // A link without a URL contributes nothing, not even its child text.
        if (url == null) return ""
        var text = url

        // Only the text of the first child is used as the link text
        val firstChild = children?.firstOrNull()
        // A first child with null text falls back to showing the URL itself.
        if (firstChild != null) text = firstChild.text() ?: url
        return "[${text}](${url})"
    }

    /**
     * Add md formatting for markers.
     * @param element Element to format.
     * @param formatting Formatting data.
     */
    private fun applyFormatting(element: String, formatting: String?): String {
        // Leading and trailing whitespace is kept outside the markers, since markdown ignores
        // emphasis that opens or closes on a space. For example "  hi " with "b" becomes "  **hi**
        // ".
        if (formatting.isNullOrBlank()) return element

        var start = -1
        for (i in element.indices) {
            if (!element[i].isWhitespace()) {
                start = i
                break
            }
        }

        var end = -1
        for (i in element.indices.reversed()) {
            if (!element[i].isWhitespace()) {
                end = i
                break
            }
        }

        // When the element is all whitespace start stays -1 and both parts are empty, so the
        // result is just the markers around an empty string.
        val beforeText = if (start != -1) element.substring(0, start) else ""
        val afterText = if (start != -1) element.substring(end + 1, element.length) else ""
        val tempText = StringBuilder(element.trim())

        // Apply all formatting in any order
        for (mark in formatting) {
            // Each mark wraps the text built so far, so "bi" gives "***x***" with bold innermost;
            // unknown letters are ignored and repeated letters wrap again.
            when (mark) {
                'b' -> {
                    tempText.insert(0, "**")
                    tempText.append("**")
                }
                'i' -> {
                    tempText.insert(0, "*")
                    tempText.append("*")
                }
                's' -> {
                    tempText.insert(0, "~~")
                    tempText.append("~~")
                }
            }
        }

        // return text with prefix and suffix
        return tempText.insert(0, beforeText).append(afterText).toString()
    }
}
