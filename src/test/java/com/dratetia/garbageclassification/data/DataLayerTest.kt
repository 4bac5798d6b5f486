/*
 * Robolectric tests of the data layer: the JSON type cache and its server refresh, the bundled
 * database copy, search, category listing and the crash handler that clears the HTTP cache. await
 * observes a LiveData forever and polls until it emits non-null. cachedCities reads the cityList
 * keys of the cache_garbage entry through JsonCache.
 */
package com.dratetia.garbageclassification.data

import com.dratetia.garbageclassification.api.GarbageApi
import com.dratetia.support.network.CacheManager
import com.dratetia.garbageclassification.crash.CrashHandler
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.GarbageModel
import com.dratetia.garbageclassification.model.JsonGlobalResult
import com.dratetia.garbageclassification.model.SimilarGarbageModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.model.DBGarbageModel
import com.dratetia.garbageclassification.permission.GarbageDbInstaller
import com.dratetia.garbageclassification.permission.JsonCache
import com.dratetia.garbageclassification.repository.CategoryRepository
import com.dratetia.libraries.clui.list.GarbageItemList
import com.dratetia.testing.TestServer
import com.dratetia.testing.waitUntil
import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import com.dratetia.garbageclassification.viewmodel.SearchRepository as GarbageSearchRepository

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun <T> androidx.lifecycle.LiveData<T>.await(): T? {
        var value: T? = null
        observeForever { value = it }
        waitUntil { value != null }
        return value
    }

    private fun cachedCities() = JsonCache.loadCache("cache_garbage", GarbageModel::class.java)!!.cityList!!.keys

    @Test
    fun garbageTypesFromTheServerAreCachedAndAFailedAnswerKeepsTheCache() {
        TestServer.start()
        // Seeds an empty city map, so the wait below ends only once the fetch has replaced it.
        app.getSharedPreferences("cache_table_name", 0).edit().putString("cache_garbage", "{\"cityList\":{}}").commit()
        JsonCache.fetchGarbageData()
        waitUntil { cachedCities().isNotEmpty() }
        assertEquals(setOf("010", "020", "021", "0571"), cachedCities())

        // Feeds the callback an HTTP success whose body code is 1 with message busy. The cached
        // cities must stay exactly as before.
        JsonCache.CacheCallback().onResponse(CacheManager.get(GarbageApi::class.java).getTypeEnum(),
            Response.success(JsonGlobalResult(1, "busy", GarbageModel())))
        assertEquals(setOf("010", "020", "021", "0571"), cachedCities())
    }

    @Test
    fun databaseIsCopiedOncePerVersion() {
        val db = app.getDatabasePath("garbage.db")
        assertTrue(db.exists())
        db.delete()
        // Version 1 does not recreate the deleted file, while version 2 copies a non-empty
        // database again. The copy therefore depends on the version passed in.
        GarbageDbInstaller.ensureDatabase(app, 1)
        assertFalse(db.exists())
        GarbageDbInstaller.ensureDatabase(app, 2)
        assertTrue(db.length() > 0)
    }

    @Test
    fun searchGivesTheExactTypeInTheCityColoursThenSimilarItemsOrNoSimilar() {
        fun search(name: String, city: String) = GarbageSearchRepository().search(name, city).await()!!

        // This search must yield only SimilarGarbageModel rows, in the listed order, with no
        // ExtractGarbageModel.
        val exact = search("电池", "021")
        assertTrue(exact.none { it is ExtractGarbageModel })
        assertEquals(listOf("废电池", "充电电池", "纽扣电池", "蓄电池"), exact.map { (it as SimilarGarbageModel).name })

        // Replaces city 021's type list with one entry of base_type 3. A match of that type then
        // takes the cached name and colour, while the other match keeps the name and colour
        // asserted below.
        JsonCache.saveCache("cache_garbage", GarbageModel(typeList = mapOf("021" to listOf(TypeEnumModel("厨余", base_type = 3, icon_color = "#00ff00")))))
        val wet = search("剩菜", "021").first() as ExtractGarbageModel
        val dry = search("烟头", "021").first() as ExtractGarbageModel
        assertEquals(listOf("厨余", "#00ff00", "干垃圾", "#6a6b63"), listOf(wet.typeName, wet.color, dry.typeName, dry.color))
    }

    @Test
    fun categoryItemsFollowTheHeaderOfTheirType() {
        // Each TypeEnumModel acts as a header. Every DBGarbageModel after it must carry that
        // header's base_type, and items before any header must carry 0.
        val items: GarbageItemList = CategoryRepository().loadItems("021").await()!!
        var type = 0
        items.forEach { if (it is TypeEnumModel) type = it.base_type else assertEquals(type, (it as DBGarbageModel).type) }
    }

    @Test
    fun theSecondJsonParseCrashWithinAMinuteClearsTheHttpCache() {
        val server = TestServer.start()
        // Each weather call goes through CacheManager's Retrofit; hits counts the requests for
        // city 020 that reached the server.
        fun weather() = CacheManager.get(GarbageApi::class.java).getWeather("020", null).execute()
        fun hits() = server.requests.count { it.contains("cityCode=020") }
        // Saved and cleared before CrashHandler.start, then restored in finally. The handler read
        // back is therefore the one start installed, and later tests keep theirs.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashHandler.start(app)
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        fun crash() = handler.uncaughtException(Thread.currentThread(), JsonParseException("bad json"))
        try {
            weather()
            val cached = hits()
            // After one JsonParseException, the repeated call is still answered from the HTTP
            // cache. After a second one, the cache is cleared and the request reaches the server
            // again.
            crash()
            weather()
            assertEquals(cached, hits())
            crash()
            weather()
            assertEquals(cached + 1, hits())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
