/*
 * Holds a category menu and a garbage item list, both loaded through a lazily created repository;
 * one refresh reloads both, the list for the city code currently saved in preferences.
 */
package com.dratetia.garbageclassification.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.model.TypeEnumModel
import com.dratetia.garbageclassification.repository.CategoryRepository
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import com.dratetia.libraries.clui.list.GarbageItemList

class GarbageCategoryViewModel : ViewModel() {

    /**
     * Created on first use through the repository getter, which happens only when a switchMap
     * lambda runs.
     */
    private val repositoryLazy = lazy { CategoryRepository() }

    private val menu: LiveData<List<TypeEnumModel>>
    private val garbageList: LiveData<GarbageItemList>

    private val refreshTrigger = MutableLiveData<Unit>()

    private val cityCodeTrigger = MutableLiveData<String>()

    init {
        menu = Transformations.switchMap(refreshTrigger) {
            repository.getMenu()
        }

        garbageList = Transformations.switchMap(cityCodeTrigger) {
            repository.loadItems(it)
        }
    }

    fun getMenu() = menu

    fun getGarbageList() = garbageList

    fun refresh() {
        requestRefresh()
    }

    private fun requestRefresh() {
        refreshTrigger.value = Unit
        // The city code is read at refresh time, so a later city change takes effect only on the
        // next refresh; both setters need the main thread.
        cityCodeTrigger.value = AppPreferences.getCurrentCityCode()
    }

    private val repository: CategoryRepository
        get() {
            return repositoryLazy.value
        }
}
