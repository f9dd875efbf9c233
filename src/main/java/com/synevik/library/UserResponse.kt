/*
 * Gson-deserialized wrapper whose user field only this class can reassign.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserResponse {
    @Expose
    @SerializedName("user")
    var user: User? = null
        private set
}
