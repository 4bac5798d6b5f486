/*
 * Registers a view provider for each model class, so one list can mix rows: TypeEnumModel entries
 * are drawn by TypeItemAdapter and DBGarbageModel entries by GarbageItemAdapter, which receives
 * the activity so its rows can start the detail screen.
 */
package com.dratetia.garbageclassification.ui.category.adapter

import android.app.Activity
import com.dratetia.garbageclassification.adapter.BaseAdapter
import com.dratetia.garbageclassification.model.DBGarbageModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.ui.category.adapter.item.GarbageItemAdapter
import com.dratetia.garbageclassification.ui.category.adapter.item.TypeItemAdapter

/**
 * Shows garbage type headers and garbage items in one list.
 */
class GarbageMultiTypeAdapter(activity: Activity) : BaseAdapter() {
    init {
        register(TypeEnumModel::class.java, TypeItemAdapter())
        register(DBGarbageModel::class.java, GarbageItemAdapter(activity))
    }
}
