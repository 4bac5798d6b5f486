/*
 * Builds a flat list of garbage categories for a city on a background pool thread, with each
 * category header followed by its items. The categories are also published separately through
 * types.
 */
package com.dratetia.garbageclassification.viewmodel

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.base.BaseListViewModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.permission.JsonCache
import com.dratetia.garbageclassification.repository.GarbageRepository
import com.dratetia.libraries.clui.list.GarbageItemList

/**
 * 分类垃圾viewmodel
 */
class GarbageViewModel : BaseListViewModel() {

    /**
     * Shared by all loadItems calls, so it always holds the categories from the most recent load.
     */
    private val types = MutableLiveData<List<TypeEnumModel>>()

    fun getTypes(): LiveData<List<TypeEnumModel>> = types

    /**
     * 加载垃圾列表
     */
    fun loadItems(cityCode: String): LiveData<GarbageItemList> = MutableLiveData<GarbageItemList>().also { liveData ->
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            // Runs off the main thread, so results go out with postValue, and each loadItems call
            // gets its own LiveData.
            val itemList = JsonCache.getTypesByCity(cityCode)
            val items = generateItems(itemList)
            liveData.postValue(items)
        }
    }

    /**
     * 生产垃圾列表
     */
    private fun generateItems(itemList: List<TypeEnumModel>?): GarbageItemList {
        val items = GarbageItemList()
        types.postValue(itemList)
        // A null category list yields an empty result. startPosition is the header's index: for
        // example, a first category with three items sits at 0 and the next header at 4.
        itemList?.forEach { typeEnumModel ->
            typeEnumModel.startPosition = items.size
            items.add(typeEnumModel)
            items.addAll(GarbageRepository.getGarbageByBaseType(typeEnumModel.base_type))
        }
        return items
    }
}
