/*
 * Maps a technical record from JSON through Gson, covering agent, department, rating, interval and
 * unit, time to close, snooze time and status. Every field defaults to null except snoozedUntil,
 * which defaults to an empty TimestampHolder, so code can read it without a null check. A
 * body-level label sits outside the data-class contract. A custom toString lists the constructor
 * fields.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class TechData(
    @SerializedName("agentName")
    val agentName: String? = null,
    @SerializedName("by")
    val by: String? = null,
    @SerializedName("agentId")
    val agentId: Int? = null,
    @SerializedName("departmentName")
    val departmentName: String? = null,
    @SerializedName("departmentId")
    val departmentId: Int? = null,
    @SerializedName("agent")
    val agent: String? = null,
    @SerializedName("rating")
    val rating: Int? = null,
    @SerializedName("interval")
    val interval: Int? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("time_to_close")
    val timeToClose: String? = null,
    @SerializedName("snoozedUntil")
    val snoozedUntil: TimestampHolder = TimestampHolder(),
    @SerializedName("status")
    val status: Int? = null
) {
    /**
     * Because it lives in the body, label takes no part in equals, hashCode or copy. Its private
     * setter lets other classes read it but never assign it.
     */
    var label: String? = null
        private set

    /**
     * The output uses the label "NTechData" and leaves out label.
     */
    override fun toString(): String {
        return "NTechData(agentName=" + agentName + ", by=" + by + ", agentId=" + agentId +
            ", departmentName=" + departmentName + ", departmentId=" + departmentId + ", agent=" + agent +
            ", rating=" + rating + ", interval=" + interval + ", unit=" + unit + ", timeToClose=" + timeToClose +
            ", snoozedUntil=" + snoozedUntil + ", status=" + status + ")"
    }
}
