/*
 * Holds customer attributes for Gson with snake_case JSON keys. Every field is nullable and
 * defaults to null, so the no-argument instance is valid.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceCustomerAttributes(
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("company")
    var company: String? = null,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("custom_data")
    var customData: Map<String, Any?>? = null,
) {

    /**
     * Copies the six matching fields from an HCUser into a default instance. The customData map is
     * assigned, not copied.
     */
    constructor(user: HCUser) : this() {
        phone = user.phone
        email = user.email
        name = user.name
        company = user.company
        userId = user.userId
        customData = user.customData
    }
}
