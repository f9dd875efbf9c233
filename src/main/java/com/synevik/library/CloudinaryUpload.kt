/*
 * Gson target for the response returned after a local file is uploaded. Each field is marked
 * @Expose and is mapped by @SerializedName to its snake_case JSON key, so these fields survive a
 * Gson instance configured with excludeFieldsWithoutExposeAnnotation. Every field is nullable and
 * stays null when its key is absent. Only publicId, format, bytes, url and originalFilename are
 * readable from outside, and their setters are private, so only Gson's reflection fills them.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Информация о загруженном локальном файле в CDN cloudinary
 */
class CloudinaryUpload {

    @Expose
    @SerializedName("public_id")
    var publicId: String? = null
        private set

    @Expose
    @SerializedName("version")
    private var version: Int? = null

    @Expose
    @SerializedName("signature")
    private var signature: String? = null

    @Expose
    @SerializedName("width")
    private var width: Int? = null

    @Expose
    @SerializedName("height")
    private var height: Int? = null

    @Expose
    @SerializedName("format")
    var format: String? = null
        private set

    @Expose
    @SerializedName("resource_type")
    private var resourceType: String? = null

    @Expose
    @SerializedName("created_at")
    private var createdAt: String? = null

    @Expose
    @SerializedName("tags")
    private var tags: List<Any>? = null

    @Expose
    @SerializedName("bytes")
    var bytes: Long? = null
        private set

    @Expose
    @SerializedName("type")
    private var uploadType: String? = null

    @Expose
    @SerializedName("etag")
    private var etag: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null
        private set

    @Expose
    @SerializedName("secure_url")
    private var secureUrl: String? = null

    @Expose
    @SerializedName("original_filename")
    var originalFilename: String? = null
        private set

}
