/*
 * Reads and saves the current city by delegating to a CityViewModel built with the application.
 */
package com.dratetia.garbageclassification.repository

import android.app.Application
import androidx.lifecycle.LiveData
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.viewmodel.CityViewModel

/**
 * The chosen city, kept in AppPreferences.
 */
class CityRepository(application: Application) {
    private val source = CityViewModel(application)

    /**
     * Returns the LiveData that CityViewModel provides.
     */
    fun loadCurrentCity(): LiveData<CityModel> = source.getCity()

    fun saveCity(cityModel: CityModel) = source.saveCity(cityModel)
}
