package com.dratetia.clshare.core

import android.content.Context

/**
 * App ids and defaults of the share platforms.
 */
class ShareConfig(val context: Context) {
    /**
     * channel carries QQ's app id, as ShareHelper sets it. Every field is empty until the caller
     * sets it.
     */
    var channel = Module()
    var wechatModule = Module()
    var weiboModule = Module()
    var defaultImageUrl = ""
    var smallProgramId = ""
    var logoUrl = ""

    /**
     * channelId is the platform's app id; Weibo also needs appKey, redirectUrl and scope.
     */
    class Module(
        var channelId: String = "",
        var appKey: String = "",
        var redirectUrl: String = "",
        var scope: String = ""
    )
}
