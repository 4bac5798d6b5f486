/*
 * Logs a named event through EventTracker from a Fragment, a Context or a View.
 */
package com.dratetia.garbageclassification.app

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.dratetia.garbageclassification.permission.EventTracker

fun statEvent(fragment: Fragment, eventId: String, label: String) {
    // A fragment that is not attached has no context, so nothing is logged.
    fragment.context?.statEvent(eventId, label)
}

fun Context.statEvent(eventId: String, label: String) {
    EventTracker.logEvent(this, eventId, label)
}

fun View.statEvent(eventId: String, label: String) {
    context.statEvent(eventId, label)
}
