/*
 * Gson model that holds the departments payload under the key data and defaults it to an empty
 * DepartmentsData.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Departments(
    @SerializedName("data")
    val data: DepartmentsData = DepartmentsData()
) {
    override fun toString(): String {
        return "NDepartmentsResponse(data=$data)"
    }
}
