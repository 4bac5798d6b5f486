/*
 * Sends one WeChat share request built from a ShareData, choosing a mini program card, plain text,
 * a GIF file, a bare image or a webpage card from which fields are present and from shareType.
 * share always calls initTencent first, so the api field is set before any send helper uses it.
 * shareType 4, 8 and 16 pick the session, timeline and favorite scenes in each sender. Image bytes
 * come from one of four sources picked by imageType 0 to 3. Failures go through notifyError, which
 * reports on the main thread and then calls finishShare.
 */
package com.dratetia.clshare.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64

import com.dratetia.clshare.R
import com.dratetia.clshare.core.ShareConfig
import com.dratetia.clshare.core.ShareListener
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.model.ShareError
import com.dratetia.clshare.util.ImageDownloader
import com.dratetia.clshare.util.ImageUtil
import com.dratetia.support.utils.log.Logger
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.File

internal class WeChatShare(activity: Activity, callback: ShareListener?, private val config: ShareConfig, shareType: Int) :
    BaseShare(activity, callback, config, shareType, activity.applicationContext) {
    /**
     * Set only by initTencent; a send before that throws UninitializedPropertyAccessException,
     * which share avoids by calling initTencent first.
     */
    private lateinit var api: IWXAPI
    override fun initTencent() {
        // The channel id serves as the WeChat app id for both creation and registration, and the
        // third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, config.wechatModule.channelId, true)
        api.registerApp(config.wechatModule.channelId)
    }

    override fun share(data: ShareData) {
        // A new api instance is created and registered on every share call, not once per object.
        initTencent()
        if (api.isWXAppInstalled) {
            // A per-share mini program id wins, and an empty one falls back to the config id.
            val miniAppId: String = if (!TextUtils.isEmpty(data.smallProgramId)) data.smallProgramId else config.smallProgramId
            // Mini program cards go only to the session scene (shareType 4); with any other
            // shareType the data falls through to the URL, text and image branches below.
            if (data.isSmallProgram() && shareType == 4 && !TextUtils.isEmpty(miniAppId)) {
                var thumbData: ByteArray? = null
                // imageType 0 is a resource id, 1 a URL, 2 a file path and 3 Base64; any other
                // value leaves thumbData null, and the card is still sent without a thumbnail.
                when (data.imageType) {
                    0 -> thumbData = ImageUtil.miniProgramThumb(context, data.imageRes.toString() + "", false)
                    1 -> thumbData = ImageUtil.miniProgramThumbFromUrl(context, data.imageUrl, true)
                    2 -> thumbData = ImageUtil.miniProgramThumb(context, data.imagePath, true)
                    3 -> thumbData = Base64.decode(data.imageBase64, Base64.DEFAULT)
                }
                val path: String = data.shareSamllProgramSchema
                val title: String = data.title
                val desc: String = data.summary
                val url: String = data.url
                shareMiniProgram(miniAppId, path, title, desc, url, thumbData)
            } else if (!data.hasUrl()) {
                // Text-only shares prefer the summary over the title, so title "A" with an empty
                // summary sends "A", and title "A" with summary "B" sends "B".
                if (!data.hasImage()) {
                    if (!data.hasSummary()) {
                        val title: String = data.title
                        shareText(title)
                    } else {
                        val summary: String = data.summary
                        shareText(summary)
                    }
                } else {
                    if (data.hasTitle() || data.hasSummary()) {
                        // A timeline share with an image and a title is written to a file and
                        // handed to DownloadHandler.shareFile instead of going through the WeChat
                        // API.
                        if (data.hasTitle() && shareType == 8) {
                            var gifPath: String = data.imagePath
                            when (data.imageType) {
                                0 -> gifPath = ImageUtil.saveResToFile(context, data.imageRes)
                                1 -> {
                                    // Whether this download worked is judged only by the file
                                    // check below, since the path is set to SHARE_PIC_PATH
                                    // regardless.
                                    ImageDownloader.download(data.imageUrl, ImageUtil.SHARE_DIR, "sharepic.jpg")
                                    gifPath = ImageUtil.SHARE_PIC_PATH
                                }
                                2 -> gifPath = data.imagePath
                                3 -> gifPath = ImageUtil.saveBase64ToFile(data.imageBase64)
                            }
                            val gifFile = File(gifPath)
                            if (!gifFile.exists()) {
                                notifyError(ShareError.ImageError)
                            } else {
                                DownloadHandler.shareFile(context, data.title, gifFile)
                            }
                        } else {
                            // Image plus title or summary without a URL becomes a webpage card
                            // whose link is the fixed address below.
                            var d: ByteArray? = null
                            when (data.imageType) {
                                0 -> d = ImageUtil.bytesFromRes(context, data.imageRes)
                                1 -> d = ImageUtil.bytesFromUrl(context, data.imageUrl)
                                2 -> d = ImageUtil.bytesFromPath(context, data.imagePath)
                                3 -> d = Base64.decode(data.imageBase64, Base64.DEFAULT)
                            }
                            if (d == null) {
                                notifyError(ShareError.ImageError)
                            } else {
                                val title: String = data.title
                                val desc: String = data.summary
                                val webUrl = "http://www.share.example"
                                shareWebpage(title, desc, d, webUrl)
                            }
                        }
                    } else {
                        var d: ByteArray? = null
                        // For resource and Base64 sources the path stays data.imagePath, so an
                        // empty imagePath makes shareImage embed the bytes instead of pointing at
                        // a file.
                        var originFilePath: String = data.imagePath
                        when (data.imageType) {
                            0 -> d = ImageUtil.bytesFromRes(context, data.imageRes)
                            1 -> {
                                d = ImageUtil.bytesFromUrl(context, data.imageUrl)
                                originFilePath = ImageUtil.SHARE_PIC_PATH
                            }
                            2 -> d = ImageUtil.bytesFromPath(context, data.imagePath)
                            3 -> d = Base64.decode(data.imageBase64, Base64.DEFAULT)
                        }
                        if (d == null) {
                            notifyError(ShareError.ImageError)
                        } else {
                            shareImage(d, originFilePath)
                        }
                    }
                }
            } else {
                var d: ByteArray? = null
                var title: String = data.title
                var desc: String = data.summary
                // Thumbnail choice with a URL: text but no image uses the logo; an image alone
                // uses the image with a fixed description; image plus text uses the image; nothing
                // at all uses the logo with the fixed description.
                if (!data.hasImage() && (data.hasTitle() || data.hasSummary())) {
                    // The bundled drawable is used only when config.logoUrl is empty; otherwise
                    // the logo is fetched from that URL.
                    d = if (TextUtils.isEmpty(config.logoUrl)) decodeThumb(R.drawable.clshare_logo) else ImageUtil.bytesFromUrl(
                        context,
                        config.logoUrl
                    )
                } else if (data.hasImage() && !data.hasTitle() && !data.hasSummary()) {
                    when (data.imageType) {
                        0 -> d = ImageUtil.bytesFromRes(context, data.imageRes)
                        1 -> d = ImageUtil.bytesFromUrl(context, data.imageUrl)
                        2 -> d = ImageUtil.bytesFromPath(context, data.imagePath)
                        3 -> d = Base64.decode(data.imageBase64, Base64.DEFAULT)
                    }
                    desc = "示例分享"
                } else if (data.hasImage() || data.hasTitle() || data.hasSummary()) {
                    when (data.imageType) {
                        0 -> d = ImageUtil.bytesFromRes(context, data.imageRes)
                        1 -> d = ImageUtil.bytesFromUrl(context, data.imageUrl)
                        2 -> d = ImageUtil.bytesFromPath(context, data.imagePath)
                        3 -> d = Base64.decode(data.imageBase64, Base64.DEFAULT)
                    }
                } else {
                    d = if (TextUtils.isEmpty(config.logoUrl)) decodeThumb(R.drawable.clshare_logo) else ImageUtil.bytesFromUrl(
                        context,
                        config.logoUrl
                    )
                    desc = "示例分享"
                }
                // A thumbnail that could not be produced ends the share with ImageError rather
                // than sending a card without one.
                if (d == null) {
                    notifyError(ShareError.ImageError)
                } else {
                    val webUrl: String = data.url
                    shareWebpage(title, desc, d, webUrl)
                }
            }
        } else {
            // Without the WeChat app installed nothing is sent and NotInstalled is reported.
            notifyError(ShareError.NotInstalled)
        }
    }

    /**
     * The same text fills both the text object and the message description.
     */
    private fun shareText(text: String?) {
        val req = SendMessageToWX.Req()
        val msg = WXMediaMessage()
        val textObj = WXTextObject()
        textObj.text = text
        msg.description = text
        msg.mediaObject = textObj
        req.transaction = makeTransaction("text")
        req.message = msg
        // share type 4 -> session, 8 -> timeline, 16 -> favorite
        when (shareType) {
            4 -> req.scene = SendMessageToWX.Req.WXSceneSession
            8 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            16 -> req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * An empty originImagePath makes the image object carry the bytes themselves; otherwise WeChat
     * reads the image from the path and the bytes serve only as the thumbnail.
     */
    private fun shareImage(thumbData: ByteArray, originImagePath: String) {
        val req = SendMessageToWX.Req()
        val msg = WXMediaMessage()
        var imgObj = WXImageObject()
        if (originImagePath == "") {
            imgObj = WXImageObject(thumbData)
        } else {
            imgObj.setImagePath(originImagePath)
        }
        msg.mediaObject = imgObj
        msg.thumbData = thumbData
        req.transaction = makeTransaction("img")
        req.message = msg
        when (shareType) {
            4 -> req.scene = SendMessageToWX.Req.WXSceneSession
            8 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            16 -> req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * Session cards get both title and description, while timeline and favorite get only a title
     * that falls back to desc, so title "" with desc "Hi" on the timeline shows "Hi".
     */
    private fun shareWebpage(title: String, desc: String, thumbData: ByteArray, webUrl: String) {
        val req = SendMessageToWX.Req()
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val webMsg = WXMediaMessage(webpage)
        if (shareType == 4) {
            webMsg.title = title
            webMsg.description = desc
        } else if (shareType == 8 || shareType == 16) {
            if (TextUtils.isEmpty(title)) {
                webMsg.title = desc
            } else {
                webMsg.title = title
            }
        }
        webMsg.thumbData = thumbData
        req.transaction = makeTransaction("webpage")
        req.message = webMsg
        when (shareType) {
            4 -> req.scene = SendMessageToWX.Req.WXSceneSession
            8 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            16 -> req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * The scene is fixed to session here, whatever shareType holds.
     */
    private fun shareMiniProgram(
        miniAppId: String,
        path: String,
        title: String,
        desc: String,
        webUrl: String,
        thumbData: ByteArray?,
    ) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webUrl
        miniProgramObj.userName = miniAppId
        miniProgramObj.path = path
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc
        msg.thumbData = thumbData
        val req = SendMessageToWX.Req()
        req.transaction = makeTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /**
     * Decodes the drawable, compresses it to JPEG at quality 95 and recycles the bitmap once
     * compressed; a failure on close is only printed, and the bytes are returned either way.
     */
    private fun decodeThumb(defaultIconRes: Int): ByteArray {
        val outStream = ByteArrayOutputStream()
        val bitmap = BitmapFactory.decodeResource(context.resources, defaultIconRes)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream)
        bitmap.recycle()
        val data = outStream.toByteArray()
        try {
            outStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * The transaction id is the type prefix plus the current time in milliseconds, so "img" at
     * time 123 gives "img123"; a null type gives just the number.
     */
    private fun makeTransaction(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    /**
     * Posting to the main looper runs the callback on the UI thread whatever thread share ran on;
     * the error is logged and finishShare is called after the callback.
     */
    private fun notifyError(error: ShareError) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                if (callback != null) {
                    callback!!.onError(error.code, error.toString())
                }
                Logger.log(error.toString())
                finishShare()
            }
        })
    }

}
