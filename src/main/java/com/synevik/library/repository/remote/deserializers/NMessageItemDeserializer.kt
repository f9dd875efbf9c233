package com.synevik.library.repository.remote.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.MessageQuery
import com.synevik.library.TimestampHolder
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import java.lang.reflect.Type

/**
 * Reads a chat message with the SDK's time and enum rules, through a Gson of its own so that it
 * does not call itself.
 */
internal class NMessageItemDeserializer : JsonDeserializer<MessageQuery> {
    private val gson = GsonBuilder()
        .registerTypeAdapter(TimestampHolder::class.java, TimeDataDeserializer())
        .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
        .setLenient()
        .create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MessageQuery {
        return gson.fromJson(json, MessageQuery::class.java)
    }
}
