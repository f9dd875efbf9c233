/*
 * Serializes any enum through Gson as the lowercased toString of its constant and reads such
 * strings back into constants. For a non-enum type the factory returns null, so Gson moves on to
 * other factories. For an enum it builds one lookup map from lowercase key to constant per
 * adapter, and the same keyOf is used for both writing and reading.
 */
package com.synevik.library.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

/**
 * Adapt all enums with lowercase names into String values.
 * Example:
 * ```
 *   val gson = GsonBuilder()
 *       .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
 *       .create()
 *   gson.toJson(SomeEnum.SOME_VALUE, typeOf<SomeEnum.SOME_VALUE>)
 *   > "some_value"
 *   gson.fromJson("some_text", typeOf<SomeEnum>)
 *   > SomeEnum.SOME_TEXT
 * ```
 */
internal class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = (type.rawType as? Class<*>)
        if (rawType == null || !rawType.isEnum) {
            return null
        }

        // If two constants lowercase to the same key, associate keeps the last one. Example:
        // SOME_VALUE is stored under "some_value".
        val map = rawType.enumConstants?.associate { keyOf(it) to it } ?: emptyMap()

        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                } else {
                    out.value(keyOf(value))
                }
            }

            override fun read(reader: JsonReader): T? {
                @Suppress("UNCHECKED_CAST")
                return if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    null
                } else {
                    // A string that matches no key yields null rather than an error.
                    @Suppress("UNCHECKED_CAST")
                    map[reader.nextString()] as T?
                }
            }
        }
    }

    private fun keyOf(it: Any): String {
        // Locale.US keeps the lowercasing the same whatever the device locale is, for example
        // under Turkish rules for I.
        return it.toString().lowercase(Locale.US)
    }
}
