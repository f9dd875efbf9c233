/*
 * Device attributes, read and written by Gson under snake_case names. Every field is nullable, so
 * absent ones stay null. The secondary constructor copies them from a DeviceInfoHolder's data,
 * with two exceptions.
 */
package com.synevik.library

import android.os.Build
import com.google.gson.annotations.SerializedName

data class DeviceAttributes(
    @SerializedName("sessions")
    val sessions: Int? = null,

    @SerializedName("app_version")
    val appVersion: String? = null,

    @SerializedName("device_id")
    val deviceId: String? = null,

    @SerializedName("device_manufacturer")
    val deviceManufacturer: String? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("sdk_version")
    val sdkVersion: String? = null,

    @SerializedName("locale")
    val locale: String? = null,

    @SerializedName("device_name")
    val deviceName: String? = null,

    @SerializedName("device_model")
    val deviceModel: String? = null,

    @SerializedName("os_version")
    val osVersion: String? = null,

    @SerializedName("timezone")
    val timezone: String? = null,
) {
    /**
     * The id is kept only when recordId is positive, so 0 or -1 leaves it null. deviceName always
     * comes from this device's Build.MODEL, never from the holder.
     */
    constructor(
        data: DeviceInfoHolder?,
        recordId: Int,
    ) : this(
        sessions = data?.data?.sessions,
        appVersion = data?.data?.appVersion,
        deviceId = data?.data?.deviceId,
        deviceManufacturer = data?.data?.deviceManufacturer,
        id = if (recordId > 0) recordId else null,
        sdkVersion = data?.data?.sdkVersion,
        locale = data?.data?.locale,
        deviceName = Build.MODEL,
        deviceModel = data?.data?.deviceModel,
        osVersion = data?.data?.osVersion,
        timezone = data?.data?.timezone,
    )
}
