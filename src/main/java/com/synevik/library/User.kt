/*
 * Holds a customer record read from JSON, with each property mapped to its serialized name, plus
 * value equality and a text form over the constructor properties. Every constructor parameter has
 * a default, so the class can be built with no arguments. The color field sits outside the
 * constructor and is ignored by equals, hashCode and toString.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every Any? default is a new Object that equals only itself. So two instances that keep any of
 * those defaults are never equal under equals, unless they are the same instance.
 */
class User(
    @SerializedName("id")
    val id: Int = -1,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("telegramUsername")
    val telegramUsername: String? = null,
    @SerializedName("telegramBotUsername")
    val telegramBotUsername: String? = null,
    // 0
    @SerializedName("deviceId")
    val deviceId: Int = 0,
    @SerializedName("lastOpenedChatId")
    val lastOpenedChatId: Int? = null,
    @SerializedName("generatedName")
    val generatedName: String? = null,
    @SerializedName("email")
    val email: String = "",
    // Any
    @SerializedName("userId")
    val userId: Any? = Any(),
    // Any
    @SerializedName("company")
    val company: Any? = Any(),
    // Any
    @SerializedName("phone")
    val phone: Any? = Any(),
    // Any
    @SerializedName("securityHash")
    val securityHash: Any? = Any(),
    @SerializedName("firstSeen")
    val firstSeen: TimestampHolder? = null,
    // String
    @SerializedName("createdWith")
    val createdWith: String = "",
    // Any
    @SerializedName("hostname")
    val hostname: Any? = Any(),
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("countryCode")
    val countryCode: String? = null,
    @SerializedName("region")
    val region: String = "",
    @SerializedName("regionCode")
    val regionCode: String = "",
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("locale")
    val locale: String = "",
    // Any
    @SerializedName("lastSeen")
    val lastSeen: Any? = Any(),
    // Any
    @SerializedName("firstLaunch")
    val firstLaunch: Any? = Any(),
    // false
    @SerializedName("blocked")
    val blocked: Boolean = false,
    // false
    @SerializedName("unsubscribed")
    val unsubscribed: Boolean = false,
    @SerializedName("online")
    val online: Boolean? = null,
    // Boolean
    @SerializedName("hasChats")
    val hasChats: Boolean? = null,
    // object
    @SerializedName("links")
    val links: CustomerLinks = CustomerLinks()
) {
    // Not a constructor parameter, so it stays null unless it is set from inside the class or
    // filled by Gson, which writes fields directly.
    @SerializedName("color")
    var color: String? = null
        private set

    // Compares every constructor property in declaration order and stops at the first difference;
    // color is not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (telegramUsername != other.telegramUsername) return false
        if (telegramBotUsername != other.telegramBotUsername) return false
        if (deviceId != other.deviceId) return false
        if (lastOpenedChatId != other.lastOpenedChatId) return false
        if (generatedName != other.generatedName) return false
        if (email != other.email) return false
        // These Any? fields use their own equals, which is identity for a plain Object.
        if (userId != other.userId) return false
        if (company != other.company) return false
        if (phone != other.phone) return false
        if (securityHash != other.securityHash) return false
        if (firstSeen != other.firstSeen) return false
        if (createdWith != other.createdWith) return false
        if (hostname != other.hostname) return false
        if (country != other.country) return false
        if (countryCode != other.countryCode) return false
        if (region != other.region) return false
        if (regionCode != other.regionCode) return false
        if (city != other.city) return false
        if (locale != other.locale) return false
        if (lastSeen != other.lastSeen) return false
        if (firstLaunch != other.firstLaunch) return false
        if (blocked != other.blocked) return false
        if (unsubscribed != other.unsubscribed) return false
        if (online != other.online) return false
        if (hasChats != other.hasChats) return false
        if (links != other.links) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from id and folds each later property in with multiplier 31, counting nulls as 0.
        // For example, id=5 with name null gives 155 before telegramUsername is added.
        var result = id * 31 + (name?.hashCode() ?: 0)
        result = result * 31 + (telegramUsername?.hashCode() ?: 0)
        result = result * 31 + (telegramBotUsername?.hashCode() ?: 0)
        result = result * 31 + deviceId
        result = result * 31 + (lastOpenedChatId?.hashCode() ?: 0)
        result = result * 31 + (generatedName?.hashCode() ?: 0)
        result = result * 31 + email.hashCode()
        result = result * 31 + (userId?.hashCode() ?: 0)
        result = result * 31 + (company?.hashCode() ?: 0)
        result = result * 31 + (phone?.hashCode() ?: 0)
        result = result * 31 + (securityHash?.hashCode() ?: 0)
        result = result * 31 + (firstSeen?.hashCode() ?: 0)
        result = result * 31 + createdWith.hashCode()
        result = result * 31 + (hostname?.hashCode() ?: 0)
        result = result * 31 + (country?.hashCode() ?: 0)
        result = result * 31 + (countryCode?.hashCode() ?: 0)
        result = result * 31 + region.hashCode()
        result = result * 31 + regionCode.hashCode()
        result = result * 31 + (city?.hashCode() ?: 0)
        result = result * 31 + locale.hashCode()
        result = result * 31 + (lastSeen?.hashCode() ?: 0)
        result = result * 31 + (firstLaunch?.hashCode() ?: 0)
        // Non-null booleans count as 1 or 0 here. The nullable online and hasChats use
        // Boolean.hashCode instead, which gives 1231 for true and 1237 for false.
        result = result * 31 + (if (blocked) 1 else 0)
        result = result * 31 + (if (unsubscribed) 1 else 0)
        result = result * 31 + (online?.hashCode() ?: 0)
        result = result * 31 + (hasChats?.hashCode() ?: 0)
        result = result * 31 + links.hashCode()
        return result
    }

    override fun toString(): String {
        // Labels the output NCustomer and prints blocked and unsubscribed as isBlocked and
        // isUnsubscribed; color is left out.
        return "NCustomer(id=$id, name=$name, telegramUsername=$telegramUsername, telegramBotUsername=$telegramBotUsername, deviceId=$deviceId, lastOpenedChatId=$lastOpenedChatId, generatedName=$generatedName, email=$email, userId=$userId, company=$company, phone=$phone, securityHash=$securityHash, firstSeen=$firstSeen, createdWith=$createdWith, hostname=$hostname, country=$country, countryCode=$countryCode, region=$region, regionCode=$regionCode, city=$city, locale=$locale, lastSeen=$lastSeen, firstLaunch=$firstLaunch, isBlocked=$blocked, isUnsubscribed=$unsubscribed, online=$online, hasChats=$hasChats, links=$links)"
    }
}
