package com.dratetia.clshare.core

import android.app.Activity
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.model.ShareError
import com.dratetia.clshare.sdk.BaseShare
import com.dratetia.clshare.sdk.QqShare
import com.dratetia.clshare.sdk.WeChatShare
import com.dratetia.clshare.sdk.WeiboShare

/**
 * Entry of the share library: shareType 1 QQ, 32 QZone, 4 WeChat session, 8 timeline, 16
 * favorites, 2 Weibo. The share runs on a worker thread, since it may download images.
 */
class CLShare private constructor() {

    companion object {
        val ins = CLShare()
    }

    lateinit var config: ShareConfig

    var listener: ShareListener? = null

    private var current: BaseShare? = null

    fun share(activity: Activity, shareType: Int, data: ShareData, config: ShareConfig, listener: ShareListener?) {
        // config is lateinit, so reading it before the first share call throws.
        this.config = config
        this.listener = listener
        val share = when (shareType) {
            1, 32 -> QqShare(activity, listener, config, shareType)
            4, 8, 16 -> WeChatShare(activity, listener, config, shareType)
            2 -> WeiboShare(activity, listener, config, shareType)
            else -> {
                listener?.onError(ShareError.ShareFailed.code, ShareError.ShareFailed.toString())
                return
            }
        }
        // Only the latest share is kept. A second call replaces it but does not stop the first
        // thread.
        current = share
        // A new thread is started on every call. The listener may be called from it, not from the
        // main thread.
        Thread { share.share(data) }.start()
    }

    /**
     * Drops the listener and the running share.
     */
    fun clear() {
        listener = null
        current = null
    }
}
