/*
 * Gson model holding device info under the JSON key "data".
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceInfoHolder {
    @Expose
    @SerializedName("data")
    var data: DeviceInfo? = null
}
