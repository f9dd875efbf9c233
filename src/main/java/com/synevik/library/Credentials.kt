/*
 * The organisation, id and secret, read and written by Gson under these JSON names.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class Credentials(
    @SerializedName("organization") val organization: String,
    @SerializedName("id") val id: Int,
    @SerializedName("secret") val secret: String
)
