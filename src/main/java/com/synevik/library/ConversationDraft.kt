/*
 * Collects a new conversation for Gson to serialize under the @SerializedName keys: notes, last
 * subject, outgoing messages, department and customer id.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class ConversationDraft {

    @SerializedName("notes")
    private var notes: String? = null

    @SerializedName("lastCustomerSubject")
    private var lastCustomerSubject: String? = null

    @SerializedName("messages")
    private val messages = ArrayList<OutgoingMessage>()

    @SerializedName("department")
    private var department: Message.Department? = null

    @SerializedName("customer")
    private var customer: Int? = null

    constructor()

    /**
     * Starts the draft with exactly one message; department and customer may stay null.
     */
    constructor(message: OutgoingMessage, department: Message.Department?, customer: Int?) : this() {
        messages.add(message)
        this.department = department
        this.customer = customer
    }
}
