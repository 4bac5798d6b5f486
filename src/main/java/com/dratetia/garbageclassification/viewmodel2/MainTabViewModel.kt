/*
 * Exposes tab data that the repository loads again on each reload request; nothing loads before
 * the first reload.
 */
package com.dratetia.garbageclassification.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.model.MainTabData
import com.dratetia.garbageclassification.repository.MainTabRepository

class MainTabViewModel : ViewModel() {

    private val tabRepository = MainTabRepository()

    private val tabs: LiveData<List<MainTabData>>
    private val reloadTrigger = MutableLiveData<Unit>()

    init {
        // Only the latest repository LiveData is followed; results from an earlier load stop
        // reaching tabs once reload is called.
        tabs = Transformations.switchMap(reloadTrigger) {
            tabRepository.loadTabData()
        }
    }

    fun getTabs() = tabs

    fun reload() {
        requestLoad()
    }

    private fun requestLoad() {
        reloadTrigger.value = Unit
    }
}
