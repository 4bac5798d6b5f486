/*
 * Reads and writes a few app-wide settings, each under its own string key, in the default shared
 * preferences of the application context.
 */
package com.dratetia.garbageclassification.util.prefs

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.dratetia.garbageclassification.app.CustomApplication

object AppPreferences {

    fun getDeviceTokenUpdateTime(): Long {
        return getPrefs().getLong("deviceTokenUpdateTime", 0)
    }

    fun setDeviceTokenUpdateTime(value: Long) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        getPrefs().edit().putLong("deviceTokenUpdateTime", value).apply()
    }

    fun getCurrentCity(): String {
        // The elvis fallback repeats the default because getString is typed nullable; the stored
        // city and its code default as a pair.
        return getPrefs().getString("currentCity", "上海市") ?: "上海市"
    }

    fun setCurrentCity(value: String) {
        getPrefs().edit().putString("currentCity", value).apply()
    }

    fun getCurrentCityCode(): String {
        return getPrefs().getString("currentCityCode", "021") ?: "021"
    }

    fun setCurrentCityCode(value: String) {
        getPrefs().edit().putString("currentCityCode", value).apply()
    }

    fun getDbVersion(): Int {
        // -1 means no database version has been stored yet.
        return getPrefs().getInt("dbVersion", -1)
    }

    fun setDbVersion(value: Int) {
        getPrefs().edit().putInt("dbVersion", value).apply()
    }

    private fun getPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(CustomApplication.appContext)
    }
}
