/*
 * Wraps device customer data under the JSON key data, and the secondary constructor builds that
 * data directly from an HCUser.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class DeviceCustomerWrapper(
    @SerializedName("data") private val data: DeviceCustomerData? = null
) {

    constructor(data: HCUser) : this(
        DeviceCustomerData(data)
    )

    fun getData() = data

    override fun toString() = "NDeviceCustomer(data=$data)"
}
