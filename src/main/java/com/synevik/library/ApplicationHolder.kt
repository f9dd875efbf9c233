/*
 * Gson holder that reads and writes one exposed application response under the "application" key.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ApplicationHolder {
    @Expose
    @SerializedName("application")
    private var application: DeviceApplicationResponse? = null
}
