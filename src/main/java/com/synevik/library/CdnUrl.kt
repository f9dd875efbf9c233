/*
 * Turns a stored image reference into a URL to load, choosing its form by a numeric image type. A
 * reference that already matches the direct-link pattern is returned unchanged. Otherwise each
 * private builder forms a CDN URL from the UUID found in the reference, or falls back to a proxied
 * path URL built from the whole reference. Null or blank input and unknown types give null.
 */
package com.synevik.library

fun getImageUrl(imageType: Int, url: String?, extra: String? = null): String? {
    if (url.isNullOrBlank()) return null
    val uri = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()
    if (url.matches(uri)) return url
    // Types map as 0 avatar crop, 1 resized, 2 plain CDN, 3 raw, 4 inline download. For example,
    // type 7 returns null.
    return when (imageType) {
        0 -> {
            buildAvatarUrl(url)
        }
        1 -> {
            buildResizedUrl(url)
        }
        2 -> {
            buildCdnUrl(url)
        }
        3 -> {
            buildRawUrl(url)
        }
        4 -> {
            // With extra null the title is formatted as an empty string, leaving the URL ending in
            // the inline segment.
            buildInlineUrl(url, extra?:"")
        }
        else -> null
    }
}

private fun buildAvatarUrl(url: String): String? {
    if (url.isBlank()) return null
    val uri = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()
    if (url.matches(uri)) return url
    // With a UUID the avatar is a 144x144 centre crop by UUID. Without one, the same crop is
    // applied through the proxy to the path.
    val uuid = url.extractUuid()
    return if (uuid != null) {
        "https://ucarecdn.com/%s/-/scale_crop/144x144/center/".format(uuid)
    } else {
        "https://ucr.synevik.com/-/scale_crop/144x144/center/https://res.cloudinary.com/synevik/%s".format(url)
    }
}

private fun buildInlineUrl(url: String, title: String): String? {
    if (url.isBlank()) return null
    val uuid = url.extractUuid()
    return if (uuid != null) {
        "https://ucarecdn.com/%s/-/inline/yes/%s".format(uuid, title)
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/raw/upload/%s".format(url)
    }
}

private fun buildRawUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = url.extractUuid()
    return if (uuid != null) {
        "https://ucarecdn.com/%s/".format(uuid)
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/raw/upload/%s".format(url)
    }
}

private fun buildCdnUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = url.extractUuid()
    return if (uuid != null) {
        "https://ucarecdn.com/%s/".format(uuid)
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/%s".format(url)
    }
}

private fun buildResizedUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = url.extractUuid()
    return if (uuid != null) {
        "https://ucarecdn.com/%s/-/resize/x390/".format(uuid)
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/%s".format(url)
    }
}

/**
 * Returns the first lowercase, hyphenated 8-4-4-4-12 hex group found anywhere in the string and
 * ignores what follows it. Null input, uppercase hex or no match gives null.
 */
fun String?.extractUuid(): String? {
    if (this == null) return null
    val pattern = "([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\S*".toRegex()
    return pattern.find(this)?.groups?.get(1)?.value
}
