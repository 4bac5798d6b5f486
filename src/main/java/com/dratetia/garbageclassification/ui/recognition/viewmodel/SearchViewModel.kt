/*
 * Runs a search for a URL through the repository and splits each result into a list of strings for
 * resultList and a load state for errorInfo.
 */
package com.dratetia.garbageclassification.ui.recognition.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.ui.recognition.repository.SearchRepository
import com.dratetia.garbageclassification.viewmodel2.LoadState

class SearchViewModel : ViewModel() {

    private val repository = SearchRepository()
    private val urlTrigger = MutableLiveData<String>()

    val resultList: MediatorLiveData<List<String>> = MediatorLiveData<List<String>>().apply {
        // switchMap follows only the newest search, so results from an earlier URL stop arriving
        // once search is called again; state and data are each forwarded only when non-null.
        addSource(Transformations.switchMap(urlTrigger) { it?.run { repository.search(this) } }) { resource ->
            resource?.state?.run { errorInfo.value = this }
            resource?.data?.run {
                resultList.value = this
            }
        }
    }
    val errorInfo = MediatorLiveData<LoadState>()

    fun search(url: String) {
        // Each call sets the trigger, even with an unchanged URL, so the value is passed to
        // switchMap again.
        urlTrigger.value = url
    }

}
