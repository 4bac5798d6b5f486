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
import com.sina.weibo.sdk.a.f
import com.sina.weibo.sdk.a.i
import com.sina.weibo.sdk.share.a_2
import com.sina.weibo.sdk.share.b_2

class WeiboShareActivity : Activity(), a_2 {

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

    private lateinit var shareHandler: b_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareHandler = b_2(this)
        // The handler is set up before any extras are read, because sendShare uses it at the end
        // of onCreate.
        shareHandler.a()

        content = intent.getStringExtra("extraContent")
        val path = intent.getStringExtra("extraPath")
        val imageId = intent.getIntExtra("extraId", 0)

        // A file path wins over the resource id; an id of 0 or less means no image.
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
        // Hands the returned intent to the Weibo handler, which reports the result through a, b or
        // c below.
        shareHandler.a(intent, this)
    }

    /**
     * Success clears the shared CLShare state; cancel and error only finish the activity.
     */
    override fun a() {
        CLShare.ins.listener?.onSuccess(null)
        CLShare.ins.clear()
        finish()
    }

    override fun b() {
        CLShare.ins.listener?.onCancel()
        finish()
    }

    override fun c() {
        CLShare.ins.listener?.onError(ShareError.Weibo.code, null)
        finish()
    }

    private fun sendShare() {
        // Weibo is always given some text: empty content is replaced with a default link.
        if (TextUtils.isEmpty(content)) {
            content = "www.starlight.example"
        }

        // 初始化微博的分享消息
        val weiboMessage = i()

        val textObject = f()
        textObject.g = content
        textObject.d_3 = title
        textObject.a = summary
        weiboMessage.a = textObject
        // The image object is attached only when decoding worked, so a missing or unreadable file
        // turns this into a text-only share.
        if (image != null) {
            val imageObject = com.sina.weibo.sdk.a.b_2()
            imageObject.a(image)
            weiboMessage.b = imageObject
        }
        shareHandler.a(weiboMessage, false)
    }
}
