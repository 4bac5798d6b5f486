/*
 * Runs a Weibo share inside its own activity. start packs the text, an optional image file path
 * and a drawable id into the intent; onCreate registers with the Weibo SDK, turns the path or id
 * into a bitmap and sends the message right away. The SDK's answer comes back through onNewIntent
 * into the three WbShareCallback methods, which forward to the listener held by CLShare and close
 * the activity.
 */
package com.dratetia.clshare.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import com.dratetia.clshare.core.CLShare
import com.dratetia.clshare.model.ShareError
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler

class WeiboShareActivity : Activity(), WbShareCallback {

    companion object WeiboCompanion {
        fun start(context: Context, content: String, path: String?, iconId: Int) {
            val intent = Intent(context, WeiboShareActivity::class.java)
            intent.putExtra("extraContent", content)
            intent.putExtra("extraPath", path)
            intent.putExtra("extraId", iconId)
            context.startActivity(intent)
        }
    }

    private var content: String? = null // 图片的描述
    private var image: Bitmap? = null // 待分享的图片
    private var title: String? = null
    private var summary: String? = null

    private lateinit var shareHandler: WbShareHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareHandler = WbShareHandler(this)
        // registerApp runs before sendShare, which onCreate calls at once, so the share starts as
        // soon as the activity is created.
        shareHandler.registerApp()

        content = intent.getStringExtra("extraContent")
        val path = intent.getStringExtra("extraPath")
        val imageId = intent.getIntExtra("extraId", 0)

        // A non-empty file path wins over the resource id; with neither, image stays null and only
        // text is sent.
        if (!TextUtils.isEmpty(path)) {
            image = BitmapFactory.decodeFile(path)
        } else if (imageId > 0) {
            // 从资源文件生成图片
            image = BitmapFactory.decodeResource(resources, imageId)
        }

        sendShare()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Hands the returned intent to the Weibo handler, which reports the result through the
        // callbacks below.
        shareHandler.doResultIntent(intent, this)
    }

    override fun onWbShareSuccess() {
        CLShare.ins.listener?.onSuccess(null)
        // Only the success path clears the CLShare state; cancel and failure just notify the
        // listener and close the activity.
        CLShare.ins.clear()
        finish()
    }

    override fun onWbShareCancel() {
        CLShare.ins.listener?.onCancel()
        finish()
    }

    override fun onWbShareFail() {
        CLShare.ins.listener?.onError(ShareError.Weibo.code, null)
        finish()
    }

    private fun sendShare() {
        if (TextUtils.isEmpty(content)) {
            // Empty content is replaced with a fixed text, so the message always has text.
            content = "www.starlight.example"
        }

        // 初始化微博的分享消息
        val weiboMessage = WeiboMultiMessage()

        val textObject = TextObject()
        textObject.text = content
        textObject.title = title
        textObject.description = summary
        weiboMessage.textObject = textObject
        if (image != null) {
            val imageObject = ImageObject()
            imageObject.setImageObject(image)
            weiboMessage.imageObject = imageObject
        }
        shareHandler.shareMessage(weiboMessage, false)
    }
}
