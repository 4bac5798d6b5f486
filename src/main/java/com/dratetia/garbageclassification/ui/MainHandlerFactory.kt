/*
 * Builds a Handler bound to the main looper, so work posted to it runs on the UI thread.
 */
package com.dratetia.garbageclassification.ui

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory {
    fun createMainHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
