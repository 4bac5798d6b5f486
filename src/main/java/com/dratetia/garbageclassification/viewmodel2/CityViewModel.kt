/*
 * Exposes the current city as LiveData that reloads from the repository each time a load is
 * requested, and saves a chosen city while broadcasting it on the default EventBus.
 */
package com.dratetia.garbageclassification.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dratetia.garbageclassification.event.CitySelectedEvent
import com.dratetia.garbageclassification.model.CityModel
import com.dratetia.garbageclassification.repository.CityRepository
import org.greenrobot.eventbus.EventBus

class CityViewModel(application: Application) : AndroidViewModel(application) {

    private val cityRepository = CityRepository(application)

    private val currentCity: LiveData<CityModel>
    private val cityTrigger = MutableLiveData<Unit>()

    init {
        // switchMap drops the previous repository source and follows the new one; it runs only
        // while currentCity has an active observer.
        currentCity = Transformations.switchMap(cityTrigger) {
            cityRepository.loadCurrentCity()
        }
    }

    fun getCurrentCity() = currentCity

    fun loadCurrentCity() {
        // setValue must be called on the main thread.
        cityTrigger.value = Unit
    }

    fun selectCity(cityModel: CityModel) {
        cityRepository.saveCity(cityModel)
        EventBus.getDefault().post(CitySelectedEvent(cityModel))
    }
}
