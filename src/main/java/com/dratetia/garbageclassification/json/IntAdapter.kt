/*
 * Gson adapter that reads an int leniently, returning 0 for empty, "null" or unparseable text, and
 * writes ints as plain JSON numbers.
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

class IntAdapter : JsonDeserializer<Int>, JsonSerializer<Int> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int {
        try {
            // Exceptions thrown by asString are ignored here so that asInt below still decides the
            // result.
            if (json.asString == "" || json.asString == "null") {
                return 0
            }
        } catch (ignore: Exception) {
        }
        try {
            // Example: "42" gives 42, while "4a" raises NumberFormatException and falls through to
            // 0.
            return json.asInt
        } catch (ignore: NumberFormatException) {
        }
        return 0
    }

    override fun serialize(src: Int, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src)
    }
}
