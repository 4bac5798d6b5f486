/*
 * Looks up a garbage name for a city on a background pool thread and builds a result list: the
 * exact classification first, then similar names, or a single no-match entry when neither gives
 * anything. Type display data comes from the city's type map when it has an entry for the type.
 * Otherwise it comes from GarbageTypeMapper defaults with empty icon URLs. Each search call gets
 * its own LiveData, filled later by postValue.
 */
package com.dratetia.garbageclassification.viewmodel

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.NoSimilarGarbageModel
import com.dratetia.garbageclassification.model.SimilarGarbageModel
import com.dratetia.garbageclassification.permission.GarbageTypeMapper
import com.dratetia.garbageclassification.permission.JsonCache
import com.dratetia.garbageclassification.repository.GarbageRepository
import com.dratetia.libraries.clui.list.GarbageItemList

class SearchRepository {
    /**
     * Returns at once, and observers see the list only after the task posts it.
     */
    fun search(name: String, cityCode: String): LiveData<GarbageItemList> {
        val data = MutableLiveData<GarbageItemList>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute(SearchTask(cityCode, name, data))
        return data
    }

    /**
     * 搜索结果组装
     */
    private class SearchTask(
        private val cityCode: String,
        private val name: String,
        private val data: MutableLiveData<GarbageItemList>
    ) : Runnable {
        /**
         * Gathers the city type map, the exact type for name and the similar names up front, then
         * builds items in that fixed order.
         */
        override fun run() {
            val items = GarbageItemList()
            val typeMap = JsonCache.getTypeMapByCity(cityCode)
            val type = GarbageRepository.getTypeByName(name)
            val similarGarbageList = GarbageRepository.getGarbageList(name)

            // A type of 0 or below adds no exact entry, so only similar names can follow.
            if (type > 0) {
                // An empty map and a map lacking this type both fall back to GarbageTypeMapper.
                // For example, type 2 missing from the map uses getTypeName(2) and getColor(2)
                // with blank icon URLs.
                if (typeMap.size() == 0) {
                    items.add(
                        ExtractGarbageModel(
                            name,
                            GarbageTypeMapper.getTypeName(type),
                            GarbageTypeMapper.getColor(type),
                            "",
                            ""
                        )
                    )
                } else {
                    val typeModel = typeMap.get(type)
                    if (typeModel == null) {
                        items.add(
                            ExtractGarbageModel(
                                name,
                                GarbageTypeMapper.getTypeName(type),
                                GarbageTypeMapper.getColor(type),
                                "",
                                ""
                            )
                        )
                    } else {
                        // City data supplies both the large and the small icon URL for the exact
                        // entry.
                        items.add(
                            ExtractGarbageModel(
                                name,
                                typeModel.name,
                                typeModel.icon_color,
                                typeModel.icon_l_url,
                                typeModel.icon_s_url
                            )
                        )
                    }
                }
            }
            // Similar names with type 0 or below are skipped. The rest follow the same fallback
            // rules but carry only the small icon URL.
            similarGarbageList.forEach {
                if (it.type > 0) {
                    if (typeMap.size() == 0) {
                        items.add(
                            SimilarGarbageModel(
                                it.name,
                                GarbageTypeMapper.getTypeName(it.type),
                                GarbageTypeMapper.getColor(it.type),
                                ""
                            )
                        )
                    } else {
                        val typeModel = typeMap.get(it.type)
                        if (typeModel == null) {
                            items.add(
                                SimilarGarbageModel(
                                    it.name,
                                    GarbageTypeMapper.getTypeName(it.type),
                                    GarbageTypeMapper.getColor(it.type),
                                    ""
                                )
                            )
                        } else {
                            items.add(
                                SimilarGarbageModel(
                                    it.name,
                                    typeModel.name,
                                    typeModel.icon_color,
                                    typeModel.icon_s_url
                                )
                            )
                        }
                    }
                }
            }
            // The list is empty here only when the exact type was not positive and no similar name
            // had a positive type.
            if (items.isEmpty()) {
                items.add(NoSimilarGarbageModel(name))
            }
            data.postValue(items)
        }
    }
}
