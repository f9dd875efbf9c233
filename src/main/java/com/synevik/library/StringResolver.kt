/*
 * Top-level string helpers: avatar-style initials, blank-to-null, adding a URL protocol,
 * capitalizing the first letter, and formatting a string resource while keeping the spans of
 * CharSequence arguments.
 */
package com.synevik.library

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import java.util.Locale

fun initials(input: String?, upper: Boolean = true): String {
    if (input.isNullOrBlank()) {
        return "?"
    }

    // The input is split on single spaces and trailing empty parts are dropped: "ann lee" gives
    // "AL", the single word "ann" gives "AN" from its first two letters, and "a" gives "A".
    val names = input.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
    val firstName = names[0]

    val firstNameInitial = if (firstName.isNotEmpty()) firstName.substring(0, 1) else ""
    val secondNameInitial =
        if (names.size > 1) {
            names[1].let { if (it.isNotEmpty()) it.substring(0, 1) else "" }
        } else if (firstName.length > 1) {
            firstName.substring(1, 2)
        } else ""

    // When upper is false, the same letters come back in their original case; an empty result
    // becomes "?" either way.
    return "$firstNameInitial$secondNameInitial"
        .ifEmpty { "?" }
        .uppercase(Locale.getDefault())
        .takeIf { upper }
        ?: "$firstNameInitial$secondNameInitial".ifEmpty { "?" }
}

fun nullIfBlank(input: String?) =
    if (input.isNullOrBlank()) {
        null
    } else input

fun ensureProtocol(input: String?, protocol: String = "http://"): String? {
    return input?.let {
        if (input.matches("^(http[s]?://).+".toRegex())) {
            input
        } else {
            if ("(/*).*".toRegex().matches(input)) {
                val result = "(/*).*".toRegex().find(input)
                result?.groups?.get(1)?.run {
                    protocol + input.substring(this.value.length)
                } ?: (protocol + input)
            } else {
                protocol + input
            }
        }
    }
}

/**
 * A blank string comes back unchanged; otherwise only the first character is uppercased, so
 * "hello" gives "Hello".
 */
fun String.capitalize(): String {
    return takeIf { it.isNotBlank() }?.run {
        val firstChar = this[0]
        if (length == 1) {
            firstChar.uppercaseChar().toString()
        } else {
            firstChar.uppercaseChar() + substring(1)
        }
    } ?: this
}

// Puts each CharSequence argument back in place of its plain text so that its spans are kept
fun Context.formatHtml(stringRes: Int, vararg formatArgs: Any): Spanned {
    val string = getString(stringRes, *formatArgs)
    return SpannableStringBuilder(string).apply {
        var pos = 0
        formatArgs.forEach {
            val part = it.toString()
            // Each search starts after the previous match, so arguments are found in order and the
            // same text is not matched twice.
            pos = indexOf(part, startIndex = pos)
            if (pos != -1) {
                if (it is CharSequence) {
                    // Arguments that are not CharSequences keep their formatted text.
                    replace(pos, pos + part.length, it)
                }
                pos += part.length
            }
        }
    }
}
