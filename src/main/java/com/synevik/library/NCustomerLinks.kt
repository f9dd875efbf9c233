/*
 * Gson maps JSON "device" and "tags" to a device id and tag ids.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class CustomerLinks(
    @SerializedName("device") val device: Int? = null,
    @SerializedName("tags") val tags: List<Int> = emptyList()
)
