package com.dratetia.clshare.util

import android.content.Context
import com.dratetia.support.utils.log.Logger

object Analytics {

    /**
     * Counts a login by share type; the payload holds a token and is not kept.
     */
    fun record(context: Context, type: Int, payload: String) {
        // Only the type is logged. Payload and context are not read.
        Logger.log("clshare login, type $type")
    }
}
