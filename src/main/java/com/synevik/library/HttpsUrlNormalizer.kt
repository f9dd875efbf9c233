package com.synevik.library

/** A link as the customer typed it, with https:// added when it has no scheme. */
class HttpsUrlNormalizer : TextFormatter {
    /**
     * Surrounding spaces are trimmed before the scheme is checked.
     */
    override fun format(value: CharSequence?): String = ensureProtocol(value?.toString()?.trim(), "https://").orEmpty()
}
