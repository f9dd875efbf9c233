/*
 * Holds a snapshot of device and app facts as a plain data holder for Gson. SerializedName sets
 * each field's snake_case JSON key, and Expose marks every field for inclusion when Gson is built
 * to honor only exposed fields.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceInfo {
    @SerializedName("device_id")
    @Expose
    internal var deviceId: String? = null

    @SerializedName("locale")
    @Expose
    internal var locale: String? = null

    /**
     * The other fields are nullable, stay null until set, and are left out by Gson's default
     * output. sessions is a non-null Int starting at 0, so it is always written.
     */
    @SerializedName("sessions")
    @Expose
    internal var sessions: Int = 0

    @SerializedName("first_launch")
    @Expose
    private var firstLaunch: String? = null

    @SerializedName("last_seen")
    @Expose
    private var lastSeen: String? = null

    @SerializedName("timezone")
    @Expose
    internal var timezone: String? = null

    @SerializedName("app_version")
    @Expose
    internal var appVersion: String? = null

    @SerializedName("device_manufacturer")
    @Expose
    internal var deviceManufacturer: String? = null

    @SerializedName("device_model")
    @Expose
    internal var deviceModel: String? = null

    @SerializedName("os_version")
    @Expose
    internal var osVersion: String? = null

    @SerializedName("device_total_space")
    @Expose
    private var deviceTotalSpace: Long? = null

    @SerializedName("device_free_space")
    @Expose
    private var deviceFreeSpace: Long? = null

    @SerializedName("device_free_memory")
    @Expose
    internal var deviceFreeMemory: Long? = null

    @SerializedName("jailbroken")
    @Expose
    private var jailbroken: Boolean? = null

    @SerializedName("sdk_version")
    @Expose
    internal var sdkVersion: String? = null

    @SerializedName("network")
    @Expose
    internal var network: String? = null
}
