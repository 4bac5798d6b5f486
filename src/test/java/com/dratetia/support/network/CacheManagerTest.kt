package com.dratetia.support.network

import com.dratetia.garbageclassification.api.GarbageApi
import com.dratetia.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {

    @Test
    fun apiReachesTheConfiguredServerAndClearCacheEmptiesTheHttpCache() {
        val server = TestServer.start()
        fun weather() = CacheManager.get(GarbageApi::class.java).getWeather("010", null).execute().body()!!.data!!.weather
        fun hits() = server.requests.count { it.startsWith("GET /garbage/weather?cityCode=010") }
        val before = hits()

        assertEquals("晴", weather())
        assertEquals("晴", weather())
        assertEquals("the second answer comes from the HTTP cache", before + 1, hits())
        CacheManager.clearCache()
        weather()
        assertEquals(before + 2, hits())
    }
}
