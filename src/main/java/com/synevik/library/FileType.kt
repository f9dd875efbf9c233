/*
 * Describes a file category by name, extensions, size limit and icon, and passes it between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must keep the same
 * field order, and the static CREATOR is what the framework uses to rebuild instances. Two
 * FileTypes are equal when their names match, whatever their extensions or icon.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

class FileType() : Parcelable {

    private var name: String? = null
    private var extensions: Array<String>? = null
    /**
     * No constructor but the parcel one sets this, so it stays 0 unless read from a parcel.
     */
    private var sizeLimit = 0
    private var iconResource = 0

    constructor(name: String?, extensions: Array<String>, iconResource: Int) : this() {
        this.name = name
        this.extensions = extensions
        this.iconResource = iconResource
    }

    /**
     * Must read in the order writeToParcel writes: name, sizeLimit, extensions, iconResource.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        sizeLimit = parcel.readInt()
        extensions = parcel.createStringArray()
        iconResource = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(sizeLimit)
        parcel.writeStringArray(extensions)
        parcel.writeInt(iconResource)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * An icon of 0 means none was given, so a generic unknown-file drawable is returned instead.
     */
    val iconRes: Int
        get() = if (iconResource == 0) R.drawable.ic_hc_file_unknown else iconResource

    fun getExtensions(): Array<String>? {
        return extensions
    }

    fun getName(): String? {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if ((other != null) && (other.javaClass == FileType::class.java)) {
            val fileType = other as FileType
            return name == fileType.name
        }

        return false
    }

    /**
     * Matches equals by hashing the name only; a null name hashes to 0.
     */
    override fun hashCode(): Int {
        var hashCode = 0
        if ((name != null) && (name != null)) {
            hashCode = name.hashCode()
        }

        return hashCode
    }

    class FileTypeCreator : Parcelable.Creator<FileType> {

        override fun createFromParcel(source: Parcel): FileType {
            return FileType(source)
        }

        override fun newArray(size: Int): Array<FileType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = FileTypeCreator()
    }
}
