/*
 * Immutable model of a device record, with type, id and attributes read from the @SerializedName
 * keys.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DeviceData(
        @SerializedName("type")
        val type: String = "",
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("attributes")
        val attributes: DeviceAttributes = DeviceAttributes()
) {
    override fun toString(): String = "NDeviceData(type=$type, id=$id, attributes=$attributes)"
}
