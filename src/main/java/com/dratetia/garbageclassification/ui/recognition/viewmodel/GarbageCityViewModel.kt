/*
 * Exposes a list of garbage cities as LiveData that asks the repository for a fresh load each time
 * reload is called, and emits nothing before the first reload.
 */
package com.dratetia.garbageclassification.ui.recognition.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.model.GarbageCityModel
import com.dratetia.garbageclassification.ui.recognition.repository.GarbageCityRepository

class GarbageCityViewModel : ViewModel() {

    private val repository = GarbageCityRepository()
    /**
     * Only the act of setting a value matters here, so null is used; every reload sets it again
     * and makes switchMap call fetchGarbageCities once more.
     */
    private val reloadTrigger = MutableLiveData<Unit?>()
    val garbageCities = MediatorLiveData<List<GarbageCityModel>>().apply {
        // switchMap drops the previous fetch's source when a new one starts, so only the latest
        // load reaches garbageCities.
        addSource(Transformations.switchMap(reloadTrigger) {
            repository.fetchGarbageCities()
        }) {
            value = it
        }
    }

    fun reload() {
        reloadTrigger.value = null
    }

}
