package com.dratetia.garbageclassification.repository

import androidx.lifecycle.LiveData
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.viewmodel.GarbageViewModel
import com.dratetia.libraries.clui.list.GarbageItemList

/**
 * The category list of a city: each type's header followed by its garbage. The menu gets the same
 * types, with the position of each header.
 */
class CategoryRepository {
    /**
     * Reads through a GarbageViewModel it creates itself, not one scoped to a screen.
     */
    private val source = GarbageViewModel()

    fun getMenu(): LiveData<List<TypeEnumModel>> = source.getTypes()

    fun loadItems(cityCode: String): LiveData<GarbageItemList> = source.loadItems(cityCode)
}
