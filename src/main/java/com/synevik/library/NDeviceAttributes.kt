/*
 * Device attributes that Gson maps to the JSON keys in SerializedName, with pushToken stored as
 * push_token.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class NDeviceAttributes(
    @SerializedName("secret")
    val secret: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("push_token")
    val pushToken: String = ""
)
