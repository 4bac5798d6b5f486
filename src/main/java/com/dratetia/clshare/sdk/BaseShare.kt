/*
 * Common base for the platform share handlers: holds the activity, listener, config and share
 * type; share and initTencent are empty hooks, and finishShare ends a share by clearing CLShare.
 */
package com.dratetia.clshare.sdk

import android.app.Activity
import android.content.Context
import com.dratetia.clshare.core.CLShare
import com.dratetia.clshare.core.ShareConfig
import com.dratetia.clshare.core.ShareListener
import com.dratetia.clshare.model.ShareData

internal open class BaseShare(
        val activity: Activity,
        val callback: ShareListener?,
        val configure: ShareConfig,
        val shareType: Int,
        val context: Context
) {

    open fun share(data: ShareData) {

    }

    open fun initTencent() {

    }

    protected fun finishShare() {
        CLShare.ins.clear()
    }
}
