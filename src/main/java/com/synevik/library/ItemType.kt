/*
 * Lists the message view types, each with an integer code and a Gson serialized name, and maps
 * between codes, sender roles and types. Customer types use even codes and the matching agent type
 * uses the next odd code, e.g. TEXT_CUSTOMER 10 and TEXT_AGENT 11. The companion picks a type from
 * a code or a role, and the instance checks group types by content or by sender.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

enum class ItemType(val code: Int) {

    /**
     * Gson reads and writes these names instead of the constant names, so renaming a constant
     * keeps its JSON form.
     */
    @SerializedName("none")
    NONE(-1),

    @SerializedName("view_type_system_message")
    SYSTEM(0),

    @SerializedName("loading")
    LOADING(1),


    // exchange messages
    @SerializedName("view_type_text_message_me")
    TEXT_CUSTOMER(10),

    @SerializedName("view_type_text_message_other")
    TEXT_AGENT(11),

    @SerializedName("view_type_file_message_me")
    FILE_CUSTOMER(20),

    @SerializedName("view_type_file_message_other")
    FILE_AGENT(21),

    @SerializedName("view_type_image_message_me")
    IMAGE_CUSTOMER(40),

    @SerializedName("view_type_image_message_other")
    IMAGE_AGENT(41),

    @SerializedName("view_type_url_message_me")
    VIDEO_CUSTOMER(50),

    @SerializedName("view_type_url_message_other")
    VIDEO_AGENT(51),

    @SerializedName("view_type_kb_message_me")
    KB_CUSTOMER(60),

    @SerializedName("view_type_kb_message_other")
    KB_AGENT(61),

    @SerializedName("view_type_location_message_me")
    LOCATION_CUSTOMER(70),

    @SerializedName("view_type_location_message_other")
    LOCATION_AGENT(71);

    companion object {

        /**
         * Linear search over all constants; a code with no match, such as 12, yields NONE rather
         * than throwing.
         */
        fun fromCode(code: Int): ItemType = values().find { it.code == code } ?: NONE

        /**
         * Only the exact, case-sensitive string "customer" selects the customer type; any other
         * role, including "Customer", gives the agent type. The other ForRole helpers follow the
         * same rule.
         */
        fun knowledgeBaseForRole(role: String): ItemType =
            if (role == "customer") KB_CUSTOMER
            else KB_AGENT

        fun imageForRole(role: String): ItemType =
            if (role == "customer") IMAGE_CUSTOMER
            else IMAGE_AGENT

        fun videoForRole(role: String): ItemType =
            if (role == "customer") VIDEO_CUSTOMER
            else VIDEO_AGENT

        fun fileForRole(role: String): ItemType =
            if (role == "customer") FILE_CUSTOMER
            else FILE_AGENT

        fun textForRole(role: String): ItemType =
            if (role == "customer") TEXT_CUSTOMER
            else TEXT_AGENT

        fun locationForRole(role: String): ItemType =
            if (role == "customer") LOCATION_CUSTOMER
            else LOCATION_AGENT

    }

    /**
     * True only for the five agent types listed here; SYSTEM, LOADING and NONE count as neither
     * agent nor customer messages.
     */
    fun isAgentMessage(): Boolean =
        this == ItemType.TEXT_AGENT ||
                this == ItemType.FILE_AGENT ||
                this == ItemType.IMAGE_AGENT ||
                this == ItemType.VIDEO_AGENT ||
                this == ItemType.KB_AGENT

    fun isCustomerMessage(): Boolean =
        this == ItemType.TEXT_CUSTOMER ||
                this == ItemType.FILE_CUSTOMER ||
                this == ItemType.IMAGE_CUSTOMER ||
                this == ItemType.VIDEO_CUSTOMER ||
                this == ItemType.KB_CUSTOMER

    fun isVideo(): Boolean = this == ItemType.VIDEO_CUSTOMER || this == ItemType.VIDEO_AGENT

    fun isKnowledgeBaseItem(): Boolean = this == ItemType.KB_CUSTOMER || this == ItemType.KB_AGENT

    fun isKnowledgeBase(): Boolean = this == ItemType.KB_CUSTOMER || this == ItemType.KB_AGENT

    fun isFile(): Boolean = this == ItemType.FILE_CUSTOMER || this == ItemType.FILE_AGENT

    fun isImage(): Boolean = this == ItemType.IMAGE_CUSTOMER || this == ItemType.IMAGE_AGENT

    fun isText(): Boolean = this == ItemType.TEXT_CUSTOMER || this == ItemType.TEXT_AGENT

    fun isLoading(): Boolean = this == ItemType.LOADING

    fun isSystem(): Boolean = this == ItemType.SYSTEM

}
