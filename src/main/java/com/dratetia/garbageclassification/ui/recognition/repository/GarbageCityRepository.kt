package com.dratetia.garbageclassification.ui.recognition.repository

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.model.GarbageCityModel
import com.dratetia.garbageclassification.permission.CityListProvider

class GarbageCityRepository {

    /**
     * The cities of the cached garbage data, by code; null when there is none.
     */
    fun fetchGarbageCities(): LiveData<List<GarbageCityModel>> = MutableLiveData<List<GarbageCityModel>>().also { liveData ->
        AsyncTask.THREAD_POOL_EXECUTOR.execute { liveData.postValue(CityListProvider.getSortedCities()) }
    }
}
