/*
 * Provides the launcher tabs by delegating to a MainTabViewModel that it creates.
 */
package com.dratetia.garbageclassification.repository

import androidx.lifecycle.LiveData
import com.dratetia.garbageclassification.model.MainTabData
import com.dratetia.garbageclassification.viewmodel.MainTabViewModel

/**
 * The three tabs of the launcher.
 */
class MainTabRepository {
    private val source = MainTabViewModel()

    fun loadTabData(): LiveData<List<MainTabData>> = source.getTabs()
}
