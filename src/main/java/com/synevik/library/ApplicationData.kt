/*
 * Holds one application record as Gson maps it from the JSON keys type, id, attributes and
 * customer_authentication_secret; only the attributes can be read outside, through getAttributes.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ApplicationData {

    @Expose
    @SerializedName("type")
    private var type: String? = null

    @Expose
    @SerializedName("id")
    private var id: Int? = null

    @Expose
    @SerializedName("attributes")
    private var attributes: AppAttributes? = null

    @Expose
    @SerializedName("customer_authentication_secret")
    private var customerAuthenticationSecret: String? = null

    fun getAttributes(): AppAttributes? {
        return attributes
    }

}
