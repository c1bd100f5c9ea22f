/*
 * A Gson adapter that writes Ints as plain primitives and reads them with a default of 0. Decimal
 * strings are truncated to their whole part.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class IntegerDefault0Adapter : JsonSerializer<Int>, JsonDeserializer<Int> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int {
        try {
            // Empty or "null" strings give 0; if the check itself throws, the parse below still
            // runs.
            if (json.asString == "" || json.asString == "null") {
                return 0
            }
        } catch (ignore: Exception) {
        }

        try {
            return json.asInt
        } catch (e: Exception) {
            // asInt fails on a string like "3.7", so it is parsed as a double and truncated toward
            // zero: "3.7" gives 3 and "-2.9" gives -2.
            try {
                return json.asString.toDouble().toInt()
            } catch (ignore: Exception) {
            }
        }
        return 0
    }

    override fun serialize(
        src: Int?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src)
    }
}
