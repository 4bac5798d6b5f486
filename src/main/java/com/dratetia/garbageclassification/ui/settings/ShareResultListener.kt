/*
 * SettingsFragment attaches this listener to its ShareHelper, so every callback returns Unit and
 * starting, succeeding, failing or cancelling a share shows the user nothing.
 */
package com.dratetia.garbageclassification.ui.settings

import com.dratetia.clshare.core.ShareController
import com.dratetia.clshare.sdk.ShareChannel

/**
 * Ignores every share callback.
 */
class ShareResultListener : ShareController.ShareListener {
    override fun onShareStart(channel: ShareChannel) = Unit

    override fun onShareSuccess(channel: ShareChannel) = Unit

    override fun onShareFailed(channel: ShareChannel) = Unit

    override fun onShareCancel(channel: ShareChannel) = Unit
}
