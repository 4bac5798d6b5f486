/*
 * Loads the city table from the cached classification data and returns it as a list ordered by
 * city code, or null when no data could be loaded.
 */
package com.dratetia.garbageclassification.permission

import com.dratetia.garbageclassification.model.GarbageCityModel
import com.dratetia.garbageclassification.model.GarbageModel

object CityListProvider {

    private fun getCityMap(): Map<String, GarbageCityModel>? {
        val cache = JsonCache.loadCache("cache_garbage", GarbageModel::class.java)
        return cache?.cityList
    }

    fun getSortedCities(): List<GarbageCityModel>? {
        val cityMap = getCityMap() ?: return null
        // Sorted ascending by code; compareValues places a null code before any non-null one.
        return cityMap.values.toList().sortedWith(CityCodeComparator())
    }

    class CityCodeComparator : Comparator<GarbageCityModel> {
        override fun compare(o1: GarbageCityModel, o2: GarbageCityModel): Int {
            return compareValues(o1.code, o2.code)
        }
    }
}
