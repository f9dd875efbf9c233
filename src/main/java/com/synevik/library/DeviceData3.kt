package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The body of a device registration or update: {"data": device}.
 */
data class DeviceData3(
    @SerializedName("data")
    val data: DeviceData2? = null
)
