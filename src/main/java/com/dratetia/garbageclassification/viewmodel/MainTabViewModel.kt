/*
 * Supplies a fixed list of three main tabs, each pairing a title with a fragment class and an
 * empty argument Bundle, through one LiveData instance.
 */
package com.dratetia.garbageclassification.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.base.BaseListViewModel
import com.dratetia.garbageclassification.model.MainTabData
import com.dratetia.garbageclassification.ui.category.CategoryFragment
import com.dratetia.garbageclassification.ui.recognition.RecognitionFragment
import com.dratetia.garbageclassification.ui.settings.SettingsFragment

/**
 * 主tab Fragment 列表viewmodel
 */
class MainTabViewModel : BaseListViewModel() {

    fun getTabs(): LiveData<List<MainTabData>> = tabData

    /**
     * Created on the first getTabs call without synchronization, and setting value needs the main
     * thread, so that first call must come from the main thread. Later calls return the same
     * instance.
     */
    private val tabData: LiveData<List<MainTabData>> by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<List<MainTabData>>().apply {
            // Callers receive the tabs in the order of this list.
            value = listOf(
                MainTabData(
                    title = "tab1",
                    cls = RecognitionFragment::class.java,
                    argument = Bundle()
                ),
                MainTabData(
                    title = "tab2",
                    cls = CategoryFragment::class.java,
                    argument = Bundle()
                ),
                MainTabData(
                    title = "tab3",
                    cls = SettingsFragment::class.java,
                    argument = Bundle()
                )
            )
        }
    }

}
