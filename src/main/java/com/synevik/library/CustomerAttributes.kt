/*
 * Holds the customer and chat attributes that Gson reads, each field bound to a dotted JSON key by
 * @SerializedName. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor. Of all the fields, only customerTagsData is public. The other fields can only be
 * seen through toString.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class CustomerAttributes(
        @SerializedName("customer.name")
        private val customerName: String = "",
        @SerializedName("customer.country")
        private val customerCountry: String = "",
        @SerializedName("customer.countryCode")
        private val customerCountryCode: String = "",
        @SerializedName("customer.region")
        private val customerRegion: String = "",
        @SerializedName("customer.city")
        private val customerCity: String = "",
        @SerializedName("customer.avatar")
        private val customerAvatar: Any? = Any(),
        @SerializedName("customer.tagsData")
        val customerTagsData: List<CustomerTag> = emptyList(),
        @SerializedName("chats.status")
        private val chatsStatus: Int = 0,
        @SerializedName("chats.lastMessageText")
        private val chatsLastMessageText: String = ""
) {
    /**
     * Replaces the data class's own toString and prints every field under the label shown.
     */
    override fun toString(): String {
        return "NCustomerDefaultAttributes(" +
                "customerName=$customerName, " +
                "customerCountry=$customerCountry, " +
                "customerCountryCode=$customerCountryCode, " +
                "customerRegion=$customerRegion, " +
                "customerCity=$customerCity, " +
                "customerAvatar=$customerAvatar, " +
                "customerTagsData=$customerTagsData, " +
                "chatsStatus=$chatsStatus, " +
                "chatsLastMessageText=$chatsLastMessageText)"
    }
}
