/*
 * Holds a customer's profile fields, which Gson maps by their serialized names, and turns them
 * into a nested attribute map for sending. A Builder copies an optional existing user, takes
 * per-field overrides and yields a new HCUser through the private builder constructor. merge
 * copies another user's non-null contact fields and custom data into this instance. createFromMap
 * splits a flat string map into the four known fields plus custom data.
 */
package com.synevik.library.core.models.user

import com.google.gson.annotations.SerializedName

class HCUser private constructor(
    @SerializedName("company") var company: String?,
    @SerializedName("custom_data") var customData: Map<String, Any?>?,
    @SerializedName("email") var email: String?,
    @SerializedName("firedTriggers") var firedTriggers: List<String>?,
    @SerializedName("first_seen") var firstSeen: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("phone") var phone: String?,
    @SerializedName("referrer") var referrer: String?,
    @SerializedName("source") var source: String?,
    @SerializedName("user_id") var userId: String?,
    @SerializedName("blocked") var blocked: Boolean?
) {

    /**
     * Only the fields a Builder carries are taken; firedTriggers, firstSeen, referrer and source
     * start null and blocked starts false, so a user from an untouched Builder reports isEmpty as
     * true.
     */
    private constructor(builder: Builder) : this(
        company = builder.company,
        customData = builder.customData,
        email = builder.email,
        firedTriggers = null,
        firstSeen = null,
        name = builder.name,
        phone = builder.phone,
        referrer = null,
        source = null,
        userId = builder.userId,
        blocked = false
    )


    /**
     * Filled only when Gson reads an "id" key; otherwise it stays -1.
     */
    @SerializedName("id")
    var serverId: Int = -1

    /**
     * Rebuilds the full map on every read and returns the "attributes" entry found under "data".
     */
    val attributesMap: Map<String, Any>?
        get() {
          return  ((this.toHashMap()["data"] as? Map<*, *>)?.get("attributes") as? Map<String, Any>)
        }

    /**
     * blocked counts as empty when it is null or false, so the false that builder-made users get
     * does not make them non-empty.
     */
    val isEmpty: Boolean
        get() = company == null
                && email == null
                && customData == null
                && firedTriggers == null
                && firstSeen == null
                && name == null
                && phone == null
                && referrer == null
                && source == null
                && userId == null
                && (blocked == null || blocked == false)


    /**
     * Mutates and returns this instance, and null fields in user never clear existing values.
     * Custom data is combined with plus, so user's entries win on shared keys: {a=1} merged with
     * {a=2, b=3} gives {a=2, b=3}.
     */
    fun merge(user: HCUser): HCUser {
        user.name?.let { this@HCUser.name = it }
        user.email?.let { this@HCUser.email = it }
        user.phone?.let { this@HCUser.phone = it }
        user.company?.let { this@HCUser.company = it }

        user.customData?.let {
            customData = if (customData == null) {
                it
            } else {
                customData?.plus(it)
            }
        }

        return this
    }

    /**
     * user_id, name, email and company are always present, even when null, while phone and
     * custom_data are added only when set. The result is nested as data, then attributes, next to
     * a type of "customer".
     */
    fun toHashMap(): HashMap<String, Any> {
        val attributes = hashMapOf<String, Any?>(
            "user_id" to this.userId,
            "name" to this.name,
            "email" to this.email,
            "company" to this.company
        )

        this.phone?.let {
            attributes.put("phone", it)
        }

        this.customData?.let {
            attributes.put("custom_data", it)
        }

        return hashMapOf(
            "data" to hashMapOf(
                "attributes" to attributes,
                "type" to "customer"
            )
        )
    }

    /**
     * With a user given, the init block seeds every field from it, so the with-calls only override
     * what they set.
     */
    class Builder @JvmOverloads constructor(
        val user: HCUser? = null
    ) {
        var customData: Map<String, Any?>? = null
        var email: String? = null
        var name: String? = null
        var phone: String? = null
        var company: String? = null
        var userId: String? = null

        init {
            if (null != user) {
                customData = user.customData
                email = user.email
                name = user.name
                phone = user.phone
                company = user.company
                userId = user.userId
            }
        }

        fun withName(value: String): Builder {
            name = value
            return this
        }

        fun withEmail(value: String): Builder {
            email = value
            return this
        }

        fun withPhone(value: String): Builder {
            phone = value
            return this
        }

        fun withCompany(value: String): Builder {
            company = value
            return this
        }

        /**
         * Unlike the other setters this accepts null, which clears any custom data copied from the
         * seed user.
         */
        fun withCustomData(value: Map<String, Any?>?): Builder {
            customData = value
            return this
        }

        fun withUserId(value: String): Builder {
            userId = value
            return this
        }

        fun build(): HCUser {
            return HCUser(builder = this@Builder)
        }
    }

    companion object {

        @JvmStatic
        fun createEmpty(): HCUser = Builder().build()

        /**
         * Takes the four known keys out of the caller's map itself, so they are gone from it
         * afterward. Every remaining key is copied into custom data, which is always set, even
         * when empty.
         */
        fun createFromMap(data: MutableMap<String, String>): HCUser {
            val name = data["name"]
            val email = data["email"]
            val phone = data["phone"]
            val company = data["company"]

            data.remove("name")
            data.remove("email")
            data.remove("phone")
            data.remove("company")

            val customData: HashMap<String, Any?> = hashMapOf()
            data.keys.forEach { key ->
                customData[key] = data[key]
            }

            val builder = Builder()

            name?.let { builder.withName(it) }
            email?.let { builder.withEmail(it) }
            phone?.let { builder.withPhone(it) }
            company?.let { builder.withCompany(it) }
            builder.withCustomData(customData)

            return builder.build()
        }
    }


    override fun toString(): String {
        return "HCUser(company=$company, customData=$customData, email=$email, firedTriggers=$firedTriggers, firstSeen=$firstSeen, name=$name, phone=$phone, referrer=$referrer, source=$source, userId=$userId)"
    }

}
