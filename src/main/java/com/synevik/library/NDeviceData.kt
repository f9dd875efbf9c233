package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Device entry in JSON form; type defaults to "devices" when not set.
 */
data class DeviceData2(
    @SerializedName("attributes")
    val attributes: DeviceAttributes2? = null,
    @SerializedName("relationships")
    val relationships: DeviceRelationships? = null,
    @SerializedName("type")
    val type: String = "devices",
)
