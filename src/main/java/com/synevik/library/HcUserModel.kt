/*
 * Holds one user's profile and display state and lets it be passed through an Android Parcel. An
 * instance comes from the defaults, from an HCUser, or from createFromParcel. writeToParcel and
 * createFromParcel must handle fields in the same order: booleans are stored as 1 or 0, and the
 * nullable location and lastOpenedChatId are each preceded by a 0 or 1 presence flag.
 * getDisplayName and getDisplayFirstName choose the text shown for the user, and pickAvatarColor
 * maps a position to a palette colour.
 */
package com.synevik.library

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import com.synevik.library.core.models.user.HCUser

data class HcUserModel(
        var id: Int = -1,
        var deviceId: Int = 0,
        var name: String? = null,
        var telegramUsername: String? = null,
        var telegramBotUsername: String? = null,
        var shortName: String = "?",
        var countryCode: String? = null,
        var countryName: String? = null,
        var city: String? = null,
        var avatar: String? = null,
        var avatarRes: Int = 0,
        var email: String? = null,
        var avatarColor: Int = 0,
        var isUnsubscribed: Boolean = false,
        var isBlocked: Boolean = false,
        var isVisible: Boolean = true,
        var isDisabled: Boolean = true,
        var isOnline: Boolean = false,
        var hasChats: Boolean = false,
        var isTeam: Boolean = false,
        var generatedName: String? = null,
        var location: ParcelableTriple? = null,
        var isHidden: Boolean = false,
        var isVisibleInChats: Boolean = false,
        var lastOpenedChatId: Int? = null
) : Parcelable {

    /**
     * Because icon is declared outside the constructor, it is left out of equals, hashCode, copy
     * and toString, and it is not parcelled, so it comes back null after a parcel round trip.
     */
    var icon: Drawable? = null

    /**
     * Only id, name, shortName and email are copied, and every other field keeps its default, so
     * isDisabled stays true. A missing name becomes "" rather than null.
     */
    constructor(customer: HCUser) : this() {
        id = customer.serverId
        name = customer.name.orEmpty()
        shortName = initials(name)
        email = customer.email
    }

    /**
     * Returns null for a null or blank name, and otherwise the text before the first space, so
     * "Ann Lee" gives "Ann" and " Ann" gives "".
     */
    val firstName: String?
        get() {
            val nm = name
            return if (nm.isNullOrBlank()) {
                null
            } else {
                nm.split(" ").firstOrNull()
            }
        }

    /**
     * Example: with name null, generatedName "Guest 7" and isTeam true, the display name is "Guest
     * 7" and this returns "Guest".
     */
    fun getDisplayFirstName(isTeam: Boolean = true): String {
        return getDisplayName(isTeam).split(" ").firstOrNull() ?: ""
    }

    /**
     * The parameter hides the isTeam property. With id 42 and both name and generatedName null,
     * the result is "42". An empty name is not null, so it is returned as "".
     */
    fun getDisplayName(isTeam: Boolean = true): String {
        return if (isTeam) {
            name ?: generatedName ?: id.toString()
        } else {
            name ?: id.toString()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the parcel format, and createFromParcel reads constructor arguments in
     * this exact order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(deviceId)
        out.writeString(name)
        out.writeString(telegramUsername)
        out.writeString(telegramBotUsername)
        out.writeString(shortName)
        out.writeString(countryCode)
        out.writeString(countryName)
        out.writeString(city)
        out.writeString(avatar)
        out.writeInt(avatarRes)
        out.writeString(email)
        out.writeInt(avatarColor)
        out.writeInt(if (isUnsubscribed) 1 else 0)
        out.writeInt(if (isBlocked) 1 else 0)
        out.writeInt(if (isVisible) 1 else 0)
        out.writeInt(if (isDisabled) 1 else 0)
        out.writeInt(if (isOnline) 1 else 0)
        out.writeInt(if (hasChats) 1 else 0)
        out.writeInt(if (isTeam) 1 else 0)
        out.writeString(generatedName)
        // The local copy lets the var be smart-cast. A flag of 0 means null, and a flag of 1 is
        // followed by the triple's own fields.
        val loc = location
        if (loc == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            loc.writeToParcel(out, flags)
        }
        out.writeInt(if (isHidden) 1 else 0)
        out.writeInt(if (isVisibleInChats) 1 else 0)
        // This uses the same flag scheme as location, so 1 is followed by the id and 0 is written
        // alone.
        val chatId = lastOpenedChatId
        if (chatId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(chatId)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<HcUserModel?> = object : Parcelable.Creator<HcUserModel?> {

            // Kotlin evaluates the arguments left to right, so each read matches the write
            // sequence. A null shortName falls back to "?".
            override fun createFromParcel(parcel: Parcel): HcUserModel? {
                return HcUserModel(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString() ?: "?",
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else ParcelableTriple.CREATOR.createFromParcel(parcel),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<HcUserModel?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * The index wraps by remainder, so position 14 gives index 2. A negative position leaves a
         * negative remainder, and the resulting exception makes the method return 0.
         */
        fun pickAvatarColor(position: Int): Int {
            val androidColors = arrayOf(
                    Color.parseColor("#1abc9c"), Color.parseColor("#2ecc71"), Color.parseColor("#3d9cdc"),
                    Color.parseColor("#f1c516"), Color.parseColor("#e68127"), Color.parseColor("#e75142"),
                    Color.parseColor("#374c61"), Color.parseColor("#17b8ee"), Color.parseColor("#ec6988"),
                    Color.parseColor("#9e5eb8"), Color.parseColor("#6a67ce"), Color.parseColor("#e03030")
            )

            return try {
                androidColors[position % androidColors.size]
            } catch (e: Exception) {
                0
            }
        }
    }

}
