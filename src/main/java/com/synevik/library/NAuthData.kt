/*
 * Holds a token response read by Gson, with empty-string or zero defaults for any field that is
 * missing.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class AuthData(
    @SerializedName("token_type")
    private val tokenType: String = "",

    @SerializedName("access_token")
    val accessToken: String = "",

    @SerializedName("refresh_token")
    val refreshToken: String = "",

    @SerializedName("expires_in")
    val expiresIn: Int = 0
)
