/*
 * Gson maps this record to and from the JSON keys id and type.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NDeviceApplicationData(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("type")
    val type: String = "applications"
)
