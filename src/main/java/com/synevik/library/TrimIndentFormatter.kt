package com.synevik.library

class TrimIndentFormatter : UrlNormalizer {
    override fun format(url: CharSequence?): String {
        // A null url yields an empty string, never null.
        return url?.toString()?.trimIndent() ?: ""
    }
}
