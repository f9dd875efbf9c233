/*
 * A department record whose id and name are read by Gson from the same-named JSON keys.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NDepartment(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = ""
)
