package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The application a device belongs to, as a relationship: {"data": {"id", "type"}}.
 */
data class DeviceApplicationResponse(
    @SerializedName("data")
    val data: NDeviceApplicationData? = null
)
