package com.dratetia.clshare.core

import com.dratetia.clshare.sdk.ShareChannel

/**
 * Holds only the listener type. ShareHelper calls it on the main thread.
 */
object ShareController {

    /**
     * Share progress as a screen sees it, on the main thread.
     */
    interface ShareListener {
        fun onShareStart(channel: ShareChannel)

        fun onShareSuccess(channel: ShareChannel)

        fun onShareFailed(channel: ShareChannel)

        fun onShareCancel(channel: ShareChannel)
    }
}
