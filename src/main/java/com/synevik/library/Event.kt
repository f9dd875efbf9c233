/*
 * Gson model of an event with an id, a valid_until limit and a signature, which is also read from
 * the key Signature; all fields are private.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("event_id")
    private var eventId: String,
    @SerializedName("valid_until")
    private var validUntil: Int,
    @SerializedName(value = "signature", alternate = ["Signature"])
    private var signature: String
) {
    override fun toString(): String {
        return "Event(event=$eventId, validUnit=$validUntil, signature=$signature)"
    }
}
