/*
 * Carries a device's attributes and relationships under Gson field names, type preset to
 * "devices".
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NDeviceData(
    @SerializedName("attributes")
    val attributes: DeviceAttributes? = null,
    @SerializedName("relationships")
    val relationships: DeviceRelationships? = null,
    @SerializedName("type")
    val type: String = "devices",
)
