package com.synevik.library

import com.google.gson.annotations.SerializedName

data class FileAttachment(
    @SerializedName("resource_type") val resourceType: String = "",
    @SerializedName(value = "extension", alternate = ["extensions"]) val extension: String? = null,
    /** Name of the uploaded file on the CDN */
    @SerializedName("cdn_name") val cdnName: String = "",
    /** Naturally, the name of the uploaded file */
    @SerializedName("original_filename") val originalFilename: String = "",
    /** Size of the uploaded file */
    @SerializedName("size") val size: Long = 0L
) {
    /**
     * Logs under the name NFile, not the class name; any log parsing must match this prefix.
     */
    override fun toString(): String {
        return "NFile(resourceType=$resourceType, extension=$extension, cdnName=$cdnName, originalFilename=$originalFilename, size=$size)"
    }
}
