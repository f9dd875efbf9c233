/*
 * Gson-mapped broadcast record. Because every field has a default, Kotlin also generates a
 * no-argument constructor, so fields missing from the JSON stay 0.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Broadcast(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("sendingType")
    val sendingType: Int = 0,
    @SerializedName("chat")
    private val broadcastChat: Int = 0
) {
    override fun toString(): String =
        "NBroadcast(id=$id, type=$type, sendingType=$sendingType, broadcastChat=$broadcastChat)"

    companion object
}
