/*
 * Gson wrapper for a device payload; missing keys default to empty data and list.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NDeviceResponse(
    @SerializedName("data")
    val data: DeviceData = DeviceData(),
    @SerializedName("included")
    val included: List<DeviceIncluded> = emptyList()
)
