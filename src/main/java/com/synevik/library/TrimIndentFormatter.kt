package com.synevik.library

class TrimIndentFormatter : TextFormatter {
    override fun format(value: CharSequence?): String {
        // A null value yields an empty string, never null.
        return value?.toString()?.trimIndent() ?: ""
    }
}
