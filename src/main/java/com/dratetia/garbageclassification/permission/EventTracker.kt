/*
 * Sends an analytics event, with the optional extra as a single parameter, and also writes it to
 * the debug log while the build-mode flag is set.
 */
package com.dratetia.garbageclassification.permission

import android.content.Context
import android.util.Log
import cn.eclicks.analytics.EventAnalytics
import com.dratetia.garbageclassification.app.CustomApplication

object EventTracker {

    fun logEvent(context: Context, eventId: String, extra: String?) {
        if (CustomApplication.getBuildMode()) {
            Log.d("事件", "$eventId${if (extra.isNullOrBlank()) "" else " - $extra"}")
        }

        if (extra.isNullOrBlank()) {
            EventAnalytics.onEvent(context, eventId)
        } else {
            // For example, the extra "wx" sends the map {wx=1.0}, while a null or blank extra
            // sends the bare event.
            EventAnalytics.onEvent(context, eventId, mapOf(extra to 1.0))
        }
    }
}
