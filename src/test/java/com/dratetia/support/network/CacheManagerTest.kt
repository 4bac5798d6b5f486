package com.dratetia.support.network

import com.dratetia.garbageclassification.app.CustomApplication
import com.dratetia.support.config.CLProperties
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.GET
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {

    interface PingApi {
        @GET("ping")
        fun ping(): Call<Map<String, Int>>
    }

    @Test
    fun apiReachesTheConfiguredServerAndClearCacheEmptiesTheHttpCache() {
        var hits = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ping") { exchange ->
            hits++
            val body = "{\"code\":$hits}".toByteArray()
            exchange.responseHeaders.add("Cache-Control", "max-age=600")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            CLProperties.getTSSProperty().setProperty("api_base_url", "http://127.0.0.1:${server.address.port}/")
            assertEquals(1, CacheManager.get(PingApi::class.java).ping().execute().body()!!["code"])
            // Served from the HTTP cache now.
            assertEquals(1, CacheManager.get(PingApi::class.java).ping().execute().body()!!["code"])
            assertEquals(true, File(CustomApplication.appContext.cacheDir, "http").list()!!.isNotEmpty())

            CacheManager.clearCache()
            assertEquals(2, CacheManager.get(PingApi::class.java).ping().execute().body()!!["code"])
        } finally {
            server.stop(0)
        }
    }
}
