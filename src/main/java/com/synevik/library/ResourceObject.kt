/*
 * Gson model of a typed resource with device attributes and application relationships; only
 * attributes is reachable outside the class.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResourceObject {
    @Expose
    @SerializedName("type")
    private var type: String? = null

    @Expose
    @SerializedName("attributes")
    var attributes: DeviceInfo? = null

    @Expose
    @SerializedName("relationships")
    private var relationships: ApplicationHolder? = null

}
