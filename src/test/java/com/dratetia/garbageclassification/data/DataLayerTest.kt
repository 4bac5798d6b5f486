package com.dratetia.garbageclassification.data

import com.dratetia.garbageclassification.api.GarbageApi
import com.dratetia.support.network.CacheManager
import com.dratetia.garbageclassification.crash.CrashHandler
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.GarbageModel
import com.dratetia.garbageclassification.model.JsonGlobalResult
import com.dratetia.garbageclassification.model.NoSimilarGarbageModel
import com.dratetia.garbageclassification.model.SimilarGarbageModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.model.DBGarbageModel
import com.dratetia.garbageclassification.permission.GarbageDbInstaller
import com.dratetia.garbageclassification.permission.JsonCache
import com.dratetia.garbageclassification.repository.CategoryRepository
import com.dratetia.garbageclassification.repository.CityRepository
import com.dratetia.garbageclassification.ui.recognition.repository.SearchRepository
import com.dratetia.garbageclassification.viewmodel2.LoadState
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
import java.io.File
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
        app.getSharedPreferences("cache_table_name", 0).edit().putString("cache_garbage", "{\"cityList\":{}}").commit()
        JsonCache.fetchGarbageData()
        waitUntil { cachedCities().isNotEmpty() }
        assertEquals(setOf("010", "020", "021", "0571"), cachedCities())

        JsonCache.CacheCallback().onResponse(CacheManager.get(GarbageApi::class.java).getTypeEnum(),
            Response.success(JsonGlobalResult(1, "busy", GarbageModel())))
        assertEquals(setOf("010", "020", "021", "0571"), cachedCities())
    }

    @Test
    fun databaseIsCopiedOncePerVersion() {
        val db = app.getDatabasePath("garbage.db")
        assertTrue(db.exists())
        db.delete()
        GarbageDbInstaller.ensureDatabase(app, 1)
        assertFalse(db.exists())
        GarbageDbInstaller.ensureDatabase(app, 2)
        assertTrue(db.length() > 0)
    }

    @Test
    fun searchGivesTheExactTypeInTheCityColoursThenSimilarItemsOrNoSimilar() {
        fun search(name: String, city: String) = GarbageSearchRepository().search(name, city).await()!!

        val exact = search("电池", "021")
        assertTrue(exact.none { it is ExtractGarbageModel })
        assertEquals(listOf("废电池", "充电电池", "纽扣电池", "蓄电池"), exact.map { (it as SimilarGarbageModel).name })

        val hit = search("报纸", "010").first() as ExtractGarbageModel
        assertEquals(listOf("可回收物", "#34a2f1"), listOf(hit.typeName, hit.color))

        JsonCache.saveCache("cache_garbage", GarbageModel(typeList = mapOf("021" to listOf(TypeEnumModel("厨余", base_type = 3, icon_color = "#00ff00")))))
        val wet = search("剩菜", "021").first() as ExtractGarbageModel
        val dry = search("烟头", "021").first() as ExtractGarbageModel
        assertEquals(listOf("厨余", "#00ff00", "干垃圾", "#6a6b63"), listOf(wet.typeName, wet.color, dry.typeName, dry.color))

        assertEquals("火箭", (search("火箭", "021").single() as NoSimilarGarbageModel).name)
    }

    @Test
    fun categoryItemsFollowTheirTypeHeaderWhichKnowsItsPosition() {
        val items: GarbageItemList = CategoryRepository().loadItems("021").await()!!
        val headers = items.filterIsInstance<TypeEnumModel>()
        assertEquals(listOf(1, 2, 3, 4), headers.map { it.base_type })
        headers.forEach { header ->
            assertEquals(header, items[header.startPosition])
            assertEquals(header.base_type, (items[header.startPosition + 1] as DBGarbageModel).type)
        }
    }

    @Test
    fun cityIsSavedAndLoaded() {
        assertEquals(CityModel("上海市", "021"), CityRepository(app).loadCurrentCity().value)
        CityRepository(app).saveCity(CityModel("北京市", "010"))
        assertEquals(CityModel("北京市", "010"), CityRepository(app).loadCurrentCity().value)
    }

    @Test
    fun weatherAndRecognitionComeFromTheServer() {
        TestServer.start()
        assertEquals("多云", SearchRepository().fetchWeather("021", null).await()!!.weather)

        fun recognize(fileName: String): List<String>? {
            val photo = File(app.cacheDir, fileName).apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val results = SearchRepository().search(photo.path)
            results.observeForever { }
            waitUntil { results.value?.state != LoadState.Loading }
            return results.value!!.data
        }
        assertEquals(listOf("塑料瓶"), recognize("塑料瓶.jpg"))
        assertEquals(emptyList<String>(), recognize("IMG_0001.jpg"))
    }

    @Test
    fun theThirdJsonParseCrashWithinAMinuteClearsTheHttpCache() {
        val server = TestServer.start()
        fun weather() = CacheManager.get(GarbageApi::class.java).getWeather("020", null).execute()
        fun hits() = server.requests.count { it.contains("cityCode=020") }
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashHandler.start(app)
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        fun crash() = handler.uncaughtException(Thread.currentThread(), JsonParseException("bad json"))
        try {
            weather()
            val cached = hits()
            crash()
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
