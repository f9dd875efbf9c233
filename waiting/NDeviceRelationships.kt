package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Either relationship may be absent and then stays null.
 */
data class NDeviceRelationships(
    @SerializedName("customer")
    val customer: DeviceCustomerWrapper? = null,


    @SerializedName("application")
    val application: DeviceApplication? = null
)
