/*
 * Holds one emoji entry read by Gson from a JSON list and lets it travel between Android
 * components as a Parcelable. Gson builds it through the no-arg constructor and fills the fields
 * directly. Code can instead build it and call setEmoji, which also derives the surrogate HTML
 * through the inherited toHtml. Parcelling writes and reads the same fields in one fixed order.
 */
package com.synevik.library.utils.emojify

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Emoji : EmojiFormatter, Parcelable {

    @SerializedName("aliases")
    private var aliases: List<String> = listOf()

    @SerializedName("category")
    private var category: String = ""

    @SerializedName("description")
    private var description: String = ""

    @SerializedName("tags")
    private var tags: List<Any> = listOf()

    @SerializedName("ios_version")
    private var iosVersion: String = ""

    @SerializedName("unicode_version")
    private var unicodeVersion: String = ""

    private var decimalSurrogateHtml: String? = null
    private var decimalHtml: String? = null
    private var decimalHtmlShort: String? = null
    private var hexHtml: String? = null
    private var hexHtmlShort: String? = null

    @SerializedName("emoji")
    private var emoji: String = ""

    /**
     * Reads must follow writeToParcel's order exactly, or every later field shifts. A null alias
     * list becomes empty, and the five HTML fields may stay null.
     */
    constructor(`in`: Parcel) : super() {
        // tags are not in the parcel, so after unparcelling they keep their default.
        aliases = `in`.createStringArrayList() ?: listOf()
        category = `in`.readString()?:""
        description = `in`.readString()?:""
        iosVersion = `in`.readString()?:""
        unicodeVersion = `in`.readString()?:""
        decimalSurrogateHtml = `in`.readString()
        decimalHtml = `in`.readString()
        decimalHtmlShort = `in`.readString()
        hexHtml = `in`.readString()
        hexHtmlShort = `in`.readString()
        emoji = `in`.readString() ?: ""
    }

    /**
     * Used by Gson and findEmoji, so every field starts at its declared default.
     */
    constructor()

    fun computeDecimalSurrogateHtml(emoji: String) {
        // With leaveNonAscii false and addSurrogates true, ASCII stays as is and each
        // supplementary code point becomes two decimal entities.
        this.decimalSurrogateHtml = toHtml(emoji, false, true)
    }

    fun getAliases(): List<String> {
        return aliases
    }

    fun setEmoji(emoji: String) {
        // Going through this setter keeps decimalSurrogateHtml in step, which Gson's direct field
        // writes do not do.
        this.emoji = emoji
        computeDecimalSurrogateHtml(emoji)
    }

    fun getEmoji(): String {
        return emoji
    }

    override fun toString(): String {
        return "Emoji(aliases=$aliases, category='$category', description='$description', tags=$tags, unicodeVersion='$unicodeVersion', decimalSurrogateHtml=$decimalSurrogateHtml, decimalHtml=$decimalHtml, decimalHtmlShort=$decimalHtmlShort, hexHtml=$hexHtml, hexHtmlShort=$hexHtmlShort, emoji='$emoji')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(aliases)
        parcel.writeString(category)
        parcel.writeString(description)
        parcel.writeString(iosVersion)
        parcel.writeString(unicodeVersion)

        parcel.writeString(decimalSurrogateHtml)
        parcel.writeString(decimalHtml)
        parcel.writeString(decimalHtmlShort)
        parcel.writeString(hexHtml)
        parcel.writeString(hexHtmlShort)
        parcel.writeString(emoji)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives Emoji the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<Emoji> {
        override fun createFromParcel(`in`: Parcel): Emoji = Emoji(`in`)

        override fun newArray(size: Int): Array<Emoji?> = arrayOfNulls(size)
    }
}
