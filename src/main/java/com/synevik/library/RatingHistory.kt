package com.synevik.library

/**
 * A rating record whose numeric fields default to 0. Only customer can be reassigned, and toString
 * uses its own fixed label.
 */
data class RatingHistory(
        val id: Int = 0,
        val article: Int = 0,
        val type: Int = 0,
        var customer: Int = 0
) {
        override fun toString(): String =
                "DRatingHistory(id=$id, article=$article, type=$type, customer=$customer)"
}
