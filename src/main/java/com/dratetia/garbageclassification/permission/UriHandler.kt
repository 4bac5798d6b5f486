package com.dratetia.garbageclassification.permission

import android.app.Activity
import android.net.Uri
import com.dratetia.support.common.utils.ActivityUtils
import com.dratetia.support.utils.log.Logger

object UriHandler {

    // The uri is only logged; it is never reported as handled.
    fun handleUri(activity: Activity?, data: Uri): Boolean {
        // A destroyed or null-checked activity short-circuits before logging; either way the
        // caller sees false.
        if (ActivityUtils.isActivityFinished(activity)) {
            return false
        }

        Logger.log(data.toString())
        return false
    }
}
