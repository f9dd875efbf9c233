/*
 * Gson model for a device's related customer and application; either may be null.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DeviceRelationships(
    @SerializedName("customer")
    val customer: DeviceCustomerWrapper? = null,


    @SerializedName("application")
    val application: DeviceApplicationResponse? = null
)
