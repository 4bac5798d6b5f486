/*
 * Provides share channels and the share content for each channel to the sharing framework. Default
 * text, image and link come from the constructor, and setHybridData replaces them when the page's
 * JS result carries a share block. That JS result can also hold overrides for single channels,
 * which createShareInfo prefers. setMenuItems limits the channels offered, and setShareInfo only
 * stores a callback message for the caller to read back.
 */
package com.dratetia.garbageclassification.share

import com.dratetia.clshare.core.ShareProvider
import com.dratetia.clshare.sdk.ShareChannel as ShareType
import com.dratetia.clshare.core.model.ShareInfo
import com.dratetia.support.clwebview.CallbackMessage
import com.dratetia.support.clwebview.JsResult

class ShareMenuProvider(private var imageUrl: String?, private var title: String?, private var content: String?, private var url: String?) : ShareProvider() {

    /**
     * Menu names from the page; when this is null, all channels are offered.
     */
    private var menuItems: List<String>? = null

    private var shareInfo: CallbackMessage? = null

    private var hybridData: JsResult? = null

    fun setMenuItems(menuItems: List<String>?) {
        this.menuItems = menuItems
    }

    fun setShareInfo(shareInfo: CallbackMessage?) {
        this.shareInfo = shareInfo
    }

    fun getShareInfo(): CallbackMessage? {
        return shareInfo
    }

    fun setHybridData(hybridData: JsResult?) {
        // Without a share block, the existing text and link are kept, but the channel overrides in
        // hybridData still apply.
        val share = hybridData?.share
        if (share != null) {
            imageUrl = share.imgUrl
            title = share.title
            content = share.desc
            url = share.link
        }
        this.hybridData = hybridData
    }

    override fun getShareTypes(): Array<ShareType> {
        // Unknown names are dropped and the list order is kept, so an empty list or a list of
        // unknown names gives no channels; a null list gives the fixed six below.
        menuItems?.let {
            val result = mutableListOf<ShareType>()
            it.forEach {
                val item: ShareType? = when (it) {
                    "menu:share:wxMessage" -> {
                        ShareType.TYPE_WEIXIN
                    }
                    "menu:share:wxTimeline" -> {
                        ShareType.TYPE_WEIXIN_CIRCLE
                    }
                    "menu:share:qq" -> {
                        ShareType.TYPE_QQ
                    }
                    "menu:share:sina" -> {
                        ShareType.TYPE_SINA
                    }
                    "menu:share:sms" -> {
                        ShareType.TYPE_SMS
                    }
                    "menu:copyUrl" -> {
                        ShareType.TYPE_COPY_LINK
                    }
                    else -> null
                }
                if (item != null) {
                    result.add(item)
                }
            }
            return result.toTypedArray()
        }

        return arrayOf(
            ShareType.TYPE_WEIXIN,
            ShareType.TYPE_WEIXIN_CIRCLE,
            ShareType.TYPE_QQ,
            ShareType.TYPE_SINA,
            ShareType.TYPE_SMS,
            ShareType.TYPE_COPY_LINK
        )
    }

    override fun createShareInfo(type: ShareType?): ShareInfo? {
        // The default image is written back into the field, so later calls keep it too.
        if (imageUrl.isNullOrBlank()) {
            imageUrl = "https://static.images.example/g2/img/p/garbage/logo.jpg"
        }
        val info: ShareInfo = ShareInfo()
        val baseTitle = "绿途"
        when (type) {
            ShareType.TYPE_WEIXIN -> {
                // The return inside apply leaves createShareInfo itself, so an override that is
                // present replaces the fallback below completely; only a null override reaches the
                // fallback.
                hybridData?.wxMessage?.apply {
                    // Style photo shares the image alone; any other style builds a link card,
                    // using the provider's url when the override link is blank.
                    if (style == "photo") {
                        info.setImageUrl(this.imgUrl)
                        return info
                    } else {
                        info.setImageUrl(this.imgUrl)
                        info.setTitle(if (this.title.isNullOrBlank()) baseTitle else this.title)
                        info.setContent(this.desc)
                        info.setUrl(if (this.link.isNullOrBlank()) url else this.link)
                        info.setMiniProgramId(this.miniProgramId)
                        info.setMiniProgramPath(this.miniProgramPath)
                        return info
                    }
                }
                info.setImageUrl(imageUrl)
                info.setTitle(if (title.isNullOrBlank()) baseTitle else title)
                info.setContent(content)
                info.setUrl(url)
            }
            ShareType.TYPE_QQ -> {
                hybridData?.qq?.apply {
                    info.setImageUrl(this.imgUrl)
                    info.setTitle(if (this.title.isNullOrBlank()) baseTitle else this.title)
                    info.setContent(this.desc)
                    // Unlike the WEIXIN branch, the QQ override link is used as it is, with no
                    // fallback to url.
                    info.setUrl(this.link)
                    return info
                }
                info.setImageUrl(imageUrl)
                info.setTitle(if (title.isNullOrBlank()) baseTitle else title)
                info.setContent(content)
                info.setUrl(url)
            }
            ShareType.TYPE_WEIXIN_CIRCLE -> {
                hybridData?.wxTimeline?.apply {
                    // photo sends only the image, photoWithText adds the title, and any other
                    // style builds a link card with mini program data.
                    if (style == "photo") {
                        info.setImageUrl(this.imgUrl)
                        return info
                    } else if (style == "photoWithText") {
                        info.setImageUrl(this.imgUrl)
                        info.setTitle(this.title)
                        return info
                    } else {
                        info.setImageUrl(this.imgUrl)
                        info.setTitle(this.title)
                        // Content is a single space, the same value the fallback below uses when
                        // content is blank.
                        info.setContent(" ")
                        info.setUrl(this.link)
                        info.setMiniProgramId(this.miniProgramId)
                        info.setMiniProgramPath(this.miniProgramPath)
                        return info
                    }
                }
                info.setImageUrl(imageUrl)
                info.setTitle(if (title.isNullOrBlank()) baseTitle else title)
                info.setContent(if (content.isNullOrBlank()) " " else content)
                info.setUrl(url)
            }
            ShareType.TYPE_SINA -> {
                hybridData?.sina?.apply {
                    info.setImageUrl(this.imgUrl)
                    // Title and link are joined by a space into the content, so title A and link B
                    // give "A B".
                    info.setContent(this.title + " " + this.link)
                    return info
                }
                info.setImageUrl(imageUrl)
                info.setContent(title + " " + url)
            }
            ShareType.TYPE_SMS -> {
                hybridData?.sms?.apply {
                    info.setContent(this.title + " " + this.link)
                    return info
                }
                // SMS sends text only, built the same way as in the branch above.
                info.setContent(title + " " + url)
            }
            // Copy link needs only the url; a null type or any other channel returns an empty
            // ShareInfo.
            ShareType.TYPE_COPY_LINK -> info.setUrl(url)
            else -> {
            }
        }
        return info
    }
}
