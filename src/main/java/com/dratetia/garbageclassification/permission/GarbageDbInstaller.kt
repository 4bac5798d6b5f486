/*
 * Copies the bundled garbage.db asset over the app's database file and records the installed
 * version in preferences, so the copy happens only when a higher target version is requested.
 */
package com.dratetia.garbageclassification.permission

import android.content.Context
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import java.io.BufferedInputStream
import java.io.FileOutputStream

/**
 * 分类数据库的安装
 */
object GarbageDbInstaller {

    fun ensureDatabase(context: Context, targetVersion: Int) {
        val currentVersion = AppPreferences.getDbVersion()
        // An equal or higher stored version skips the copy, and the version is stored only after a
        // successful copy, so a failed copy is tried again on the next call.
        if (currentVersion < targetVersion) {
            val copySuccess = copyDatabase(context)
            if (copySuccess) {
                AppPreferences.setDbVersion(targetVersion)
            }
        }
    }

    private fun copyDatabase(context: Context): Boolean {
        val dbFile = context.getDatabasePath("garbage.db")

        // If an old file exists and cannot be deleted, nothing is copied and the method reports
        // failure.
        if (dbFile.exists() && !dbFile.delete()) {
            return false
        }

        try {
            BufferedInputStream(context.assets.open("garbage.db")).use { inputStream ->
                FileOutputStream(dbFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            return true
        } catch (e: Exception) {
            return false
        }
    }
}
