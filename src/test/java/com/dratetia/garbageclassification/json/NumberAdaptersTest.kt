package com.dratetia.garbageclassification.json

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class NumberAdaptersTest {

    class Numbers(val i: Int, val l: Long, val f: Float, val d: Double)

    private val gson = GsonBuilder()
        .registerTypeAdapter(Int::class.java, IntAdapter())
        .registerTypeAdapter(Long::class.java, LongAdapter())
        .registerTypeAdapter(Float::class.java, FloatAdapter())
        .registerTypeAdapter(Double::class.java, DoubleAdapter())
        .create()

    private fun parse(value: String) = gson.fromJson("{i:$value,l:$value,f:$value,d:$value}", Numbers::class.java)

    @Test
    fun blankNullAndNonNumericStringsBecomeZero() {
        for (value in listOf("\"\"", "\"null\"", "\"1a\"")) {
            val n = parse(value)
            assertEquals(value, listOf(0, 0L, 0f, 0.0), listOf(n.i, n.l, n.f, n.d))
        }
    }

    @Test
    fun numbersAndNumericStringsAreRead() {
        val n = parse("\"42\"")
        assertEquals(listOf(42, 42L, 42f, 42.0), listOf(n.i, n.l, n.f, n.d))
        assertEquals(2.5, parse("2.5").d, 0.0)
        assertEquals("{\"i\":7,\"l\":8,\"f\":1.5,\"d\":2.5}", gson.toJson(Numbers(7, 8, 1.5f, 2.5)))
    }

    @Test(expected = UnsupportedOperationException::class)
    fun nonPrimitiveElementEscapes() {
        parse("{}")
    }
}
