/*
 * Gson adapter that reads a float leniently, mapping empty, "null" or unparseable text to 0f, and
 * writes floats as plain JSON numbers.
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

class FloatAdapter : JsonDeserializer<Float>, JsonSerializer<Float> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Float {
        try {
            // Exceptions from asString are ignored here so that elements without a string form
            // still reach asFloat below.
            if (json.asString == "" || json.asString == "null") {
                return 0f
            }
        } catch (ignore: Exception) {
        }
        try {
            // Example: "1.5" yields 1.5f, while "x1" throws NumberFormatException and ends in 0f.
            return json.asFloat
        } catch (ignore: NumberFormatException) {
        }
        return 0f
    }

    override fun serialize(src: Float, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src)
    }
}
