/*
 * The application class. It stores itself in static fields, then starts crash handling, installs
 * the garbage database, fetches the garbage data, starts push and registers the courier client.
 * Code elsewhere reads appContext, for example to open garbage.db, so these fields have to be set
 * before anything else runs.
 */
package com.dratetia.garbageclassification.app

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.dratetia.garbageclassification.crash.CrashHandler
import com.dratetia.garbageclassification.permission.GarbageDbInstaller
import com.dratetia.garbageclassification.permission.JsonCache
import com.dratetia.garbageclassification.permission.PushHelper
import com.dratetia.support.courier.AppCourierClient
import com.dratetia.support.courier.Courier

open class CustomApplication : Application() {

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
        // These are assigned first, so the setup calls below can already use appContext; reading
        // either field before onCreate throws, because they are lateinit.
        instance = this
        appContext = this
        CrashHandler.start(this)
        GarbageDbInstaller.ensureDatabase(this, 1)
        JsonCache.fetchGarbageData()
        PushHelper.initPush(this)
        // The registration is keyed by the interface class, so a lookup for AppCourierClient
        // returns this implementation.
        Courier.getInstance().registerClient(AppCourierClient::class.java, AppCourierClientImpl())
    }
}
