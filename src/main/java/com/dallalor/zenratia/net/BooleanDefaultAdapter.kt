/*
 * A Gson adapter that writes Booleans as plain JSON primitives and reads loosely typed values into
 * Boolean. Empty or "null" strings read as false, and "y", "yes" or "true" in any case, or "1",
 * read as true. Anything else falls back to Gson's asBoolean.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.Locale

class BooleanDefaultAdapter : JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    override fun serialize(
        src: Boolean?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src)
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        // If asString throws here, the failure is swallowed and the parse below runs.
        try {
            if (json.asString == "" || json.asString == "null") {
                return false
            }
        } catch (ignore: Exception) {
        }
        try {
            val asString = json.asString
            // For example, "YES" gives true, and a JSON number 1 has asString "1", which also
            // gives true.
            return "y" == asString.lowercase(Locale.getDefault())
                    ||
                    "yes" == asString.lowercase(Locale.getDefault())
                    ||
                    "true" == asString.lowercase(Locale.getDefault())
                    ||
                    "1" == asString
                    ||
                    json.asBoolean
        } catch (e: NumberFormatException) {
            return false
        }
    }
}
