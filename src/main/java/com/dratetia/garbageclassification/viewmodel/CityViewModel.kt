/*
 * Stores the chosen city's code and name in AppPreferences and reads them back as a CityModel for
 * observers.
 */
package com.dratetia.garbageclassification.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.base.BaseCityViewModel
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.util.prefs.AppPreferences

/**
 * 城市列表viewmodel
 */
class CityViewModel(application: Application) : BaseCityViewModel(application) {

    /**
     * 保存选择城市信息
     */
    fun saveCity(cityModel: CityModel) {
        AppPreferences.setCurrentCityCode(cityModel.cityCode)
        AppPreferences.setCurrentCity(cityModel.name)
    }

    /**
     * 获取城市信息
     */
    fun getCity(): LiveData<CityModel> = MutableLiveData<CityModel>().also { liveData ->
        val cityCode = AppPreferences.getCurrentCityCode()
        // A blank stored code means no city was saved, so the value is null. Setting value
        // directly requires calling getCity on the main thread, and each call returns a fresh
        // LiveData.
        liveData.value = if (cityCode.isNotBlank()) {
            CityModel(AppPreferences.getCurrentCity(), cityCode)
        } else null
    }
}
