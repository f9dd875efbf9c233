/*
 * Reads a JSON field as an Int, returning null when absent, null or non-numeric.
 */
package com.synevik.library

import com.google.gson.JsonObject

fun JsonObject.getIntOrNull(key: String): Int? {
    val el = get(key)
    return if (el == null || el.isJsonNull) {
        null
    } else {
        el.asString?.toIntOrNull()
    }
}
