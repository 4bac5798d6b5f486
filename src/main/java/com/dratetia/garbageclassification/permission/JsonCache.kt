/*
 * Keeps the server's classification data as Gson JSON in a private SharedPreferences file and
 * reads it back for city and type lookups. fetchGarbageData requests the data through Retrofit,
 * and CacheCallback saves a successful result under cache_garbage. Until that happens, loadCache
 * falls back to the bundled garbage.json asset, and each lookup reads and parses the JSON again.
 */
package com.dratetia.garbageclassification.permission

import android.content.Context
import android.util.SparseArray
import com.dratetia.garbageclassification.api.GarbageApi
import com.dratetia.garbageclassification.app.CustomApplication
import com.dratetia.garbageclassification.model.GarbageModel
import com.dratetia.garbageclassification.model.JsonGlobalResult
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.support.network.CacheManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object JsonCache {

    fun fetchGarbageData() {
        // The request is asynchronous, and its result reaches the cache only through
        // CacheCallback, so a read made right after this call still sees the earlier or bundled
        // data.
        CacheManager.get(GarbageApi::class.java)
                .getTypeEnum()
                .enqueue(CacheCallback())
    }

    fun <T> saveCache(key: String, obj: T?) {
        val prefs = CustomApplication.getApplicationInstance().getSharedPreferences("cache_table_name", Context.MODE_PRIVATE)
        val modelJson: String
        try {
            modelJson = Gson().toJson(obj)
            // apply writes in the background; a serialization error is only printed, and the
            // stored value stays as it was.
            prefs.edit().putString(key, modelJson).apply()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun <T> loadCache(key: String, clazz: Class<T>): T? {
        val prefs = CustomApplication.getApplicationInstance().getSharedPreferences("cache_table_name", Context.MODE_PRIVATE)
        // The bundled asset is the default for every key, so a key that was never saved is parsed
        // from the asset content.
        val defaultValue = readAssetFile("garbage.json", CustomApplication.getApplicationInstance())
        val modelJson = prefs.getString(key, defaultValue ?: "")
        if (modelJson.isNullOrEmpty()) {
            return null
        }

        // JSON that does not fit clazz makes Gson throw, and the method then returns null.
        try {
            return Gson().fromJson(modelJson, clazz)
        } catch (ignored: Exception) {
        }

        return null
    }

    fun getTypesByCity(cityCode: String): List<TypeEnumModel>? {
        val cached = loadCache("cache_garbage", GarbageModel::class.java)
        val tempMap = cached?.typeList ?: return null

        return tempMap[cityCode]
    }

    fun getTypeMapByCity(cityCode: String): SparseArray<TypeEnumModel> {
        val enumArray = SparseArray<TypeEnumModel>()
        val cached = loadCache("cache_garbage", GarbageModel::class.java)
        cached?.typeList?.get(cityCode)?.forEach {
            // Entries are keyed by base_type, and a later entry with the same base_type replaces
            // the earlier one. Missing data or an unknown city gives an empty array, never null.
            enumArray.put(it.base_type, it)
        }
        return enumArray
    }

    private fun readAssetFile(file: String, context: Context): String? {
        var inputBytes: ByteArray? = null
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open(file)
            inputBytes = ByteArray(inputStream.available())
            inputStream.read(inputBytes)
            inputStream.close()
        } catch (ignored: Exception) {
        }

        // Returns null when the asset cannot be opened; otherwise the bytes are decoded as UTF-8.
        return if (inputBytes == null) null else String(inputBytes)
    }

    class CacheCallback : Callback<JsonGlobalResult<GarbageModel>> {
        override fun onFailure(call: Call<JsonGlobalResult<GarbageModel>>, t: Throwable) {
            t.printStackTrace()
        }

        override fun onResponse(call: Call<JsonGlobalResult<GarbageModel>>, response: Response<JsonGlobalResult<GarbageModel>>) {
            val body: JsonGlobalResult<GarbageModel>? = response.body()
            body?.let {
                // Only code 0 counts as success; any other code, or a missing body, leaves the
                // cache unchanged.
                if (body.code == 0) {
                    saveCache("cache_garbage", body.data)
                }
            }
        }
    }
}
