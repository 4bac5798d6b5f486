package com.dratetia.garbageclassification.app

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

class CustomApplication : Application() {

    companion object Factory {
        lateinit var appContext: Context

        private lateinit var instance: Application

        @JvmStatic
        fun getApplicationInstance(): Application = instance

        /**
         * True for a debuggable build.
         */
        @JvmStatic
        fun getBuildMode(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = this
    }
}
