/*
 * Gson-mapped included device entry. Its string id stays private, and numericId exposes that id as
 * an Int, giving -1 for an empty or non-numeric id.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class DeviceIncluded(
    @SerializedName("id") private val id: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("attributes") val attributes: HCUser? = null
) {
    val numericId: Int
        get() = id.toIntOrNull() ?: -1

    override fun toString(): String = "NDeviceIncluded(id=$id, type=$type, attributes=$attributes)"
}
