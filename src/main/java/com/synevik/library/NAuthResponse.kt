/*
 * Gson-mapped auth reply holding an AuthData and an optional customer id.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class AuthResponse(
        @SerializedName("data") val data: AuthData = AuthData(),
        @SerializedName("customer_id") val customerId: Int? = null
)
