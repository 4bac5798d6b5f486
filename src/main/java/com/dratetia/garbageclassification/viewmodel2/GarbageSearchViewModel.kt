/*
 * Turns each submitted search name into a LiveData of matching garbage items, with switchMap
 * replacing the previous query's results.
 */
package com.dratetia.garbageclassification.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.viewmodel.SearchRepository
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import com.dratetia.libraries.clui.list.GarbageItemList

class GarbageSearchViewModel : ViewModel() {

    private val garbageRepository = SearchRepository()

    private val queryTrigger = MutableLiveData<String>()

    private val results: LiveData<GarbageItemList>

    init {
        results = Transformations.switchMap(queryTrigger) {
            // The city code is read when the query switches, not when the view model is built.
            garbageRepository.search(it, AppPreferences.getCurrentCityCode())
        }
    }

    fun getResults() = results

    fun search(name: String) {
        queryTrigger.value = name
    }
}
