/*
 * A Gson adapter that writes Doubles as plain primitives and reads them with a default of 0.0 for
 * empty, "null" or unparseable text.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class DoubleDefault0Adapter : JsonSerializer<Double>, JsonDeserializer<Double> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Double {
        try {
            // A failure in this check is swallowed, so the parse below still runs.
            if (json.asString == "" || json.asString == "null") {
                return 0.0
            }
        } catch (ignore: Exception) {
        }

        try {
            // For example, "abc" throws NumberFormatException and yields 0.0.
            return json.asDouble
        } catch (e: NumberFormatException) {
            return 0.0
        }

    }

    override fun serialize(
        src: Double?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src)
    }
}
