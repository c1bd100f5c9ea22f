/*
 * A Gson adapter that writes Longs as plain primitives and reads them with a default of 0 for
 * empty, "null" or unparseable values.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class LongDefault0Adapter : JsonSerializer<Long>, JsonDeserializer<Long> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Long {
        try {
            // Empty or "null" strings give 0; if this check throws, the exception is ignored.
            if (json.asString == "" || json.asString == "null") {
                return 0
            }
        } catch (ignore: Exception) {
        }

        try {
            // A decimal string such as "1.5" throws NumberFormatException here and yields 0,
            // unlike the Int adapter's truncation.
            return json.asLong
        } catch (e: NumberFormatException) {
            return 0
        }
    }

    override fun serialize(
        src: Long?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src)
    }
}
