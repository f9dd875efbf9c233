/*
 * Holds one agent record that Gson fills from JSON keys such as full_name and is_online. Every
 * property has a private setter or is private, so callers can read it but never change it.
 * Equality, hashing and the printed form all cover the same nine fields, including the private
 * role and locale. Two agents are therefore equal only when every field matches.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class ApplicationAgent {

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("avatar")
    var avatar: String? = null
        private set

    @SerializedName("role")
    private lateinit var role: String

    @SerializedName("full_name")
    lateinit var fullName: String
        private set

    @SerializedName("locale")
    private lateinit var locale: String

    @SerializedName("is_online")
    var isOnline: Boolean = false
        private set

    @SerializedName("is_disabled")
    var isDisabled: Boolean = false
        private set

    @SerializedName("is_visible")
    var isVisible: Boolean = false
        private set

    @SerializedName("visible_in_chat")
    var isVisibleInChat: Boolean = false
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApplicationAgent) return false

        if (id != other.id) return false
        if (avatar != other.avatar) return false
        if (role != other.role) return false
        if (fullName != other.fullName) return false
        if (locale != other.locale) return false
        if (isOnline != other.isOnline) return false
        if (isDisabled != other.isDisabled) return false
        if (isVisible != other.isVisible) return false
        if (isVisibleInChat != other.isVisibleInChat) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiplier of 31 in the same field order that equals checks. A null
        // avatar contributes 0, and each Boolean contributes 1 or 0.
        var result = id
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + role.hashCode()
        result = 31 * result + fullName.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + (if (isOnline) 1 else 0)
        result = 31 * result + (if (isDisabled) 1 else 0)
        result = 31 * result + (if (isVisible) 1 else 0)
        result = 31 * result + (if (isVisibleInChat) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NApplicationAgent(" +
                "id=$id, " +
                "avatar=$avatar, " +
                "role=$role, " +
                "fullName=$fullName, " +
                "locale=$locale, " +
                "isOnline=$isOnline, " +
                "isDisabled=$isDisabled, " +
                "isVisible=$isVisible, " +
                "isVisibleInChat=$isVisibleInChat)"
    }

}
