package com.synevik.library.repository.remote.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.TimestampHolder
import com.synevik.library.parseFirstMatch
import java.lang.reflect.Type

/**
 * Reads a server time into milliseconds: seconds with a fractional part ("1700000000.123" or a
 * number, as Long.formatTimestamp writes them) or an ISO-8601 date string.
 */
internal class TimeDataDeserializer : JsonDeserializer<TimestampHolder> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimestampHolder {
        if (json.isJsonNull) return TimestampHolder()
        val text = json.asString
        val seconds = text.toBigDecimalOrNull()
        val millis = seconds?.movePointRight(3)?.toLong()
            ?: text.parseFirstMatch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss")
        return TimestampHolder(millis)
    }
}
