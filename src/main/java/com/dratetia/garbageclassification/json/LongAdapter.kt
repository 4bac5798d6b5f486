/*
 * Gson adapter that reads a long leniently, turning empty, "null" or unparseable text into 0, and
 * writes longs unchanged as JSON numbers.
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

class LongAdapter : JsonDeserializer<Long>, JsonSerializer<Long> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Long {
        try {
            // Any exception from asString is swallowed, so asLong below still gets a chance to
            // read the element.
            if (json.asString == "" || json.asString == "null") {
                return 0
            }
        } catch (ignore: Exception) {
        }
        try {
            // Example: "1024" gives 1024, while "abc" causes NumberFormatException and the method
            // returns 0.
            return json.asLong
        } catch (ignore: NumberFormatException) {
        }
        return 0
    }

    override fun serialize(src: Long, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src)
    }
}
