/*
 * Gson payload pairing customer attributes with a fixed "customer" type. The secondary constructor
 * builds the attributes from an HCUser.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class DeviceCustomerData(
    @SerializedName("attributes") var attributes: NDeviceCustomerAttributes? = null,
    @SerializedName("type") private val type: String = "customer"
) {
    constructor(user: HCUser) : this(NDeviceCustomerAttributes(user))
}
