/*
 * Gson-mapped pair of department lists split by online state, defaulting to empty lists.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DepartmentsData(
    @SerializedName("online")
    val online: List<NDepartment> = emptyList(),

    @SerializedName("offline")
    val offline: List<NDepartment> = emptyList()
)
