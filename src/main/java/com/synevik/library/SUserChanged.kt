/*
 * Gson model of a changed user state keyed by id.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class SUserChanged(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("online") val online: Boolean? = null,
        @SerializedName("blocked") private val isBlocked: Boolean? = null,
        @SerializedName("unsubscribed") private val isUnsubscribed: Boolean? = null
) {
    /**
     * A missing or null online flag reads as offline.
     */
    val isOnline: Boolean get() = online == true
}
