/*
 * Fetches weather for the city code saved in app preferences, exposing the result as LiveData that
 * updates only after requestWeather is called.
 */
package com.dratetia.garbageclassification.ui.recognition.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dratetia.garbageclassification.model.HomeServiceWeatherModel
import com.dratetia.garbageclassification.ui.recognition.repository.SearchRepository
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import androidx.lifecycle.LiveData

class WeatherViewModel : ViewModel() {

    private val repository = SearchRepository()
    /**
     * First holds the city code; the second, optional value is passed to fetchWeather as is and is
     * always null here.
     */
    private val locationTrigger: MutableLiveData<Pair<String, String?>> = MutableLiveData()

    val weather: LiveData<HomeServiceWeatherModel> = Transformations.switchMap(locationTrigger) {
        repository.fetchWeather(it.first, it.second)
    }

    fun requestWeather() {
        // The preference is read at call time, so a city changed since the last request is used on
        // the next one.
        locationTrigger.value = Pair(AppPreferences.getCurrentCityCode(), null)
    }

}
