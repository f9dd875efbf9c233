/*
 * Model of one form field: label, kind, value, type, order and required flag. It has enums that
 * map field types to ints and JSON names, and field kinds to string keys. The hint and position
 * constructors both store the given key in value, not in label.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class FormField {
    var label: String? = null
    var kind: FieldName? = null
    var value: String = ""
    var type: FieldType = FieldType.INPUT
    var order: Int? = 1
    var position: Int? = null
    var required: Boolean = false
    var placeholder: String? = null
    /**
     * hint can only be set through the hint constructor.
     */
    var hint: String? = null
        private set

    constructor()

    constructor(type: FieldType, required: Boolean = false) {
        this.type = type
        this.required = required
    }

    constructor(hint: String, key: String, required: Boolean, order: Int?, placeholder: String?) {
        this.hint = hint
        value = key
        this.required = required
        this.order = order
        this.placeholder = placeholder
    }

    constructor(position: Int, key: String, required: Boolean, order: Int?, placeholder: String?) {
        this.position = position
        value = key
        this.required = required
        this.order = order
        this.placeholder = placeholder
    }

    enum class FieldType(val value: Int) {
        @SerializedName("title")
        TITLE(0),

        @SerializedName("input")
        INPUT(1),

        @SerializedName("button")
        BUTTON(2),

        @SerializedName("department_picker")
        DEPARTMENT_PICKER(3),

        @SerializedName("gdpr_checkbox")
        GDPR_CHECKBOX(4);

        /**
         * DEPARTMENT_PICKER counts both as title-or-picker and as input-like.
         */
        fun isTitleOrPicker(): Boolean = this == TITLE || this == DEPARTMENT_PICKER

        fun isInputLike(): Boolean = this == INPUT || this == GDPR_CHECKBOX || this == DEPARTMENT_PICKER

        companion object {
            /**
             * Unknown ints fall back to INPUT; for example, fromValue(7) gives INPUT.
             */
            fun fromValue(value: Int): FieldType = FieldType.values().find { it.value == value } ?: INPUT
        }
    }

    enum class FieldName(val value: String) {
        OTHER(""),
        DEPARTMENT("department"),
        NAME("name"),
        EMAIL("email"),
        COMPANY("company"),
        PHONE("phone");

        companion object {
            /**
             * Unknown strings and the empty string both give OTHER.
             */
            fun fromValue(value: String): FieldName = values().find { it.value == value } ?: OTHER
        }
    }
}
