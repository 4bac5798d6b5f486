/*
 * Installs itself as the default uncaught exception handler. On each crash it counts Gson
 * JsonParseException crashes and clears the network cache after two within a minute. It also sets
 * a stored flag when the device is offline, then passes the crash on to the previous handler. The
 * counters are kept in CrashPrefs, so they last between runs.
 */
package com.dratetia.garbageclassification.crash

import android.app.Application
import com.dratetia.support.network.CacheManager
import com.dratetia.support.utils.log.Logger
import com.dratetia.support.util.common.NetworkUtils
import com.google.gson.JsonParseException

/**
 * 异常捕获处理
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    companion object {
        /**
         * 安装处理
         */
        fun start(application: Application) =
            CrashHandler().register(application)
    }

    private lateinit var application: Application
    /**
     * Null when no handler was set before, and then nothing runs after this handler's own steps.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 注册崩溃捕获
     */
    private fun register(application: Application) {
        this.application = application
        // Read before replacing, otherwise the saved handler would be this object itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 处理崩溃信息
     */
    override fun uncaughtException(
        t: Thread?,
        e: Throwable
    ) {
        recordJsonError(e)
        flagIfOffline()
        defaultHandler?.uncaughtException(t, e)
    }

    /**
     * 记录json解析错误
     */
    private fun recordJsonError(e: Throwable) {
        if (e is JsonParseException) {
            //如果不是一分钟内崩溃的，从本次崩溃重新计数
            if (System.currentTimeMillis() - CrashPrefs.lastCrashTime < 60 * 1000) {
                CrashPrefs.crashTimes += 1
            } else {
                CrashPrefs.crashTimes = 1
                CrashPrefs.lastCrashTime = System.currentTimeMillis()
            }
            if (CrashPrefs.crashTimes >= 2) {
                Logger.log("JsonParseException happened 2 times in 1 minute, clear network cache!")
                CacheManager.clearCache()
                CrashPrefs.crashTimes = 0
                CrashPrefs.lastCrashTime = 0
            }
        }
    }

    /**
     * 检查网络状态
     */
    private fun flagIfOffline() {
        if (!NetworkUtils.isConnected(application))
            CrashPrefs.initInOtherProcess = true
    }
}
