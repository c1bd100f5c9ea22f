/*
 * A Gson adapter that writes Floats as plain primitives and reads them with a default of 0.0f.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class FloatDefault0Adapter : JsonSerializer<Float>, JsonDeserializer<Float> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Float {
        // Stays 0.0f when asFloat throws for any reason, e.g. for "" or "abc".
        var resultValue = 0.0f
        try {
            resultValue = json.asFloat
        } catch (ignore: Exception) {
        }
        return resultValue
    }

    override fun serialize(
        src: Float?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src)
    }
}
