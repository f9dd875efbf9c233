/*
 * Lowercases the name and reports whether it ends with any listed suffix.
 */
package com.synevik.library

fun endsWithAnyType(types: Array<String>, name: String?): Boolean {
    if (name == null) return false
    return types.indexOfFirst { type ->
        name.lowercase().endsWith(type)
    } >= 0
}
