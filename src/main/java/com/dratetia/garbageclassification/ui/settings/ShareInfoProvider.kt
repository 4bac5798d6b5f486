/*
 * Supplies the share channels and the content for each channel. Both WeChat channels get the same
 * title, description and link. Any other channel, or null, gets the same title and link with a
 * different description.
 */
package com.dratetia.garbageclassification.ui.settings

import com.dratetia.clshare.core.ShareProvider
import com.dratetia.clshare.sdk.ShareChannel

class ShareInfoProvider : ShareProvider() {
    /**
     * Only these two channels are offered.
     */
    override fun getShareTypes(): Array<ShareChannel> {
        return arrayOf(ShareChannel.TYPE_WEIXIN, ShareChannel.TYPE_WEIXIN_CIRCLE)
    }

    override fun createShareInfo(type: ShareChannel?): com.dratetia.clshare.core.model.ShareInfo {
        // A new ShareInfo is built on every call, so callers never share one instance.
        val info = com.dratetia.clshare.core.model.ShareInfo()
        when (type) {
            ShareChannel.TYPE_WEIXIN -> {
                info.setTitle("垃圾分类识别")
                info.setContent("一款高效率垃圾分类识别神器")
                info.setUrl("https://links.example/url/gGnFKRH7")
            }

            ShareChannel.TYPE_WEIXIN_CIRCLE -> {
                info.setTitle("垃圾分类识别")
                info.setContent("一款高效率垃圾分类识别神器")
                info.setUrl("https://links.example/url/gGnFKRH7")
            }

            else -> {
                info.setTitle("垃圾分类识别")
                info.setContent("超级垃圾分类识别")
                info.setUrl("https://links.example/url/gGnFKRH7")
            }
        }
        return info
    }

}
