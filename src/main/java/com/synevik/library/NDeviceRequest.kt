package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The body of a device registration or update: {"data": device}.
 */
data class NDeviceRequest(
    @SerializedName("data")
    val data: NDeviceData? = null
)
