/*
 * Keeps crash bookkeeping in a private SharedPreferences file, so CrashHandler's counter,
 * timestamp and offline flag persist across process restarts.
 */
package com.dratetia.garbageclassification.crash

import android.content.Context
import android.content.SharedPreferences
import com.dratetia.garbageclassification.app.CustomApplication

/**
 * 异常捕获存储
 */
object CrashPrefs {
    private const val CRASH_HANDLE = "crash_handle"
    private const val LAST_CRASH_TIME = "lastCrashTime"
    private const val CRASH_TIMES = "crashTimes"
    private const val INIT_IN_OTHER_PROCESS = "initInOtherProcess"

    /**
     * Fetched again on every access from the application context, so CustomApplication.appContext
     * must be set before any property here is read or written.
     */
    private val preferences: SharedPreferences
        get() = CustomApplication.appContext.getSharedPreferences(
            CRASH_HANDLE,
            Context.MODE_PRIVATE
        )

    /**
     * Default 0 means the first recorded crash always opens a new one-minute window.
     */
    var lastCrashTime
        get() = preferences.getLong(LAST_CRASH_TIME, 0)
        set(value) = preferences.edit().putLong(LAST_CRASH_TIME, value).apply()

    var crashTimes
        get() = preferences.getInt(CRASH_TIMES, 0)
        set(value) = preferences.edit().putInt(CRASH_TIMES, value).apply()

    var initInOtherProcess
        get() = preferences.getBoolean(INIT_IN_OTHER_PROCESS, false)
        set(value) = preferences.edit().putBoolean(INIT_IN_OTHER_PROCESS, value).apply()
}
