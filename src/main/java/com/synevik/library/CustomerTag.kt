/*
 * Gson model of a tag with id, name and color, compared by value across all three fields.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class CustomerTag(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("color")
    val color: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerTag) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (color != other.color) return false
        return true
    }

    override fun hashCode(): Int {
        // Hash starts from the id and folds in name and color with factor 31; a null name or color
        // contributes 0, matching equals.
        var result = id
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NTag(id=$id, name=$name, color=$color)"
    }
}
