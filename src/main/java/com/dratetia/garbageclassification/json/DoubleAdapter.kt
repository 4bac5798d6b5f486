/*
 * Gson adapter that reads a double leniently, giving 0.0 for empty, "null" or unparseable text,
 * and writes the value back unchanged as a JSON number.
 */
package com.dratetia.garbageclassification.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DoubleAdapter : JsonDeserializer<Double>, JsonSerializer<Double> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Double {
        try {
            // Any exception from asString, such as for an object element, is swallowed and the
            // numeric read below decides the result.
            if (json.asString == "" || json.asString == "null") {
                return 0.0
            }
        } catch (ignore: Exception) {
        }
        try {
            // Example: "12.5" gives 12.5, while "abc" throws NumberFormatException and falls
            // through to 0.0.
            return json.asDouble
        } catch (ignore: NumberFormatException) {
        }
        return 0.0
    }

    override fun serialize(
        src: Double,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(src)
    }

}
