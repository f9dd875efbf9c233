package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NDeviceResponse(
    @SerializedName("data")
    val data: DeviceData = DeviceData(),
    @SerializedName("included")
    val included: List<DeviceIncluded> = emptyList()
) {
    /**
     * Output is prefixed "NDeviceResponse" rather than the class name.
     */
    override fun toString(): String {
        return "NDeviceResponse(data=" + data + ", included=" + included + ")"
    }
}
