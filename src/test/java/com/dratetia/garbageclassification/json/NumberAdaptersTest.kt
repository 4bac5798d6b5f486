/*
 * Serves one raw JSON token for four fields of different numeric types and reads them back through
 * CacheManager's Retrofit. The companion server binds an ephemeral local port once per test class.
 * parse builds the request URL from that port and returns the decoded body.
 */
package com.dratetia.garbageclassification.json

import com.dratetia.support.network.CacheManager
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Numbers as a server writes them, read through the app's Retrofit (CacheManager), primitive and
 * boxed fields alike.
 */
@RunWith(RobolectricTestRunner::class)
class NumberAdaptersTest {

    class Numbers(val i: Int, val l: Long?, val f: Float, val d: Double?)

    interface NumbersApi {
        @GET
        fun get(@Url url: String, @Query("v") value: String): Call<Numbers>
    }

    companion object {
        /** Answers {"i":v,"l":v,"f":v,"d":v} for the query's v. */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val value = URLDecoder.decode(exchange.requestURI.rawQuery.substringAfter("v="), "UTF-8")
                // The decoded value is inserted unquoted, so "1a" stays a JSON string while 2.5
                // stays a JSON number.
                val json = "{\"i\":$value,\"l\":$value,\"f\":$value,\"d\":$value}".toByteArray()
                exchange.sendResponseHeaders(200, json.size.toLong())
                exchange.responseBody.use { it.write(json) }
            }
            start()
        }
    }

    private fun parse(value: String) =
        CacheManager.get(NumbersApi::class.java).get("http://127.0.0.1:${server.address.port}/numbers", value).execute().body()!!

    @Test
    fun blankNullAndNonNumericStringsBecomeZero() {
        // An empty string, the word null or a non-numeric string each yield zero in every field,
        // boxed or primitive.
        for (value in listOf("\"\"", "\"null\"", "\"1a\"")) {
            val n = parse(value)
            assertEquals(value, listOf(0, 0L, 0f, 0.0), listOf(n.i, n.l, n.f, n.d))
        }
    }

    @Test
    fun numbersAndNumericStringsAreRead() {
        val n = parse("\"42\"")
        assertEquals(listOf(42, 42L, 42f, 42.0), listOf(n.i, n.l, n.f, n.d))
        assertEquals(2.5, parse("2.5").d!!, 0.0)
    }

    /**
     * A JSON object where a number is expected must surface as UnsupportedOperationException
     * rather than as zero.
     */
    @Test(expected = UnsupportedOperationException::class)
    fun nonPrimitiveElementEscapes() {
        parse("{}")
    }
}
