/*
 * Shares to QQ friends (type 1) or Qzone (type 32) through the Tencent SDK, and also handles a
 * login reply. share calls checkQqReady first, which creates the Tencent instance and stops when
 * QQ 4.1 or newer is missing; it then fills gaps in the ShareData, builds the SDK bundle and posts
 * the SDK call to the main thread. Images go to the SDK as file paths under shareDir. SDK replies
 * reach the listener classes, which end in postSuccess, postCancel or postError, each closing with
 * finishShare.
 */
package com.dratetia.clshare.sdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dratetia.clshare.R
import com.dratetia.clshare.core.CLShare
import com.dratetia.clshare.core.ShareConfig
import com.dratetia.clshare.core.ShareListener
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.model.ShareError
import com.dratetia.clshare.util.Analytics
import com.dratetia.clshare.util.FileUtils
import com.dratetia.clshare.util.ImageDownloader
import com.dratetia.support.utils.log.Logger
import com.tencent.connect.UserInfo
import com.tencent.connect.auth.QQToken
import com.tencent.open.TDialog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONException
import org.json.JSONObject

internal class QqShare(activity: Activity, callback: ShareListener?, configure: ShareConfig, type: Int) : BaseShare(activity, callback, configure, type, activity.applicationContext) {

    /**
     * Set only by initTencent, which checkQqReady calls before any use.
     */
    private lateinit var tencent: Tencent

    private val listener = QqShareListener()
    private val loginListener = QqLoginListener(type, callback)
    /**
     * Shared by the login and user-info listeners, which merge each reply into it, so the final
     * success carries both.
     */
    private var extras: Bundle? = null

    companion object QqCompanion {

        /**
         * Computed once; every saved or downloaded image goes here under fixed names, so each
         * share overwrites the previous files.
         */
        private val shareDir = Environment.getExternalStorageDirectory().toString() + "/dratetia/clshare/qq/"

        /**
         * True only if the QQ package exists and its versionName compares as 4.1 or newer; a null
         * versionName compares lower.
         */
        fun isInstalled(context: Context): Boolean {
            val packageManager = context.packageManager
            var isInstalled = false
            try {
                val pi = packageManager.getPackageInfo("com.tencent.mobileqq", 0)
                val version = pi.versionName
                isInstalled = compareVersion(version, "4.1") >= 0
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return isInstalled
        }

        /**
         * @return 0：当前版本等于目标版本 >0：当前版本高于目标版本 <0：当前版本低于目标版本
         */
        private fun compareVersion(now: String?, target: String?): Int {
            if (now == null && target == null) {
                return 0
            } else if (now != null && target == null) {
                return 1
            } else if (now == null) {
                return -1
            }

            // Trailing empty parts are dropped, so "4.1." splits like "4.1"; target cannot be null
            // here after the checks above.
            val src = now.split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            val dest = target!!.split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()

            val min = Math.min(dest.size, src.size)
            try {
                var i = 0
                // "8.2.0" against "4.1" stops at 8 > 4 and returns 1.
                while (i < min) {
                    val s = Integer.parseInt(src[i])
                    val d = Integer.parseInt(dest[i])
                    if (s < d) {
                        return -1
                    } else if (s > d) {
                        return 1
                    }

                    i++
                }

                // With an equal prefix the longer one is higher, so "4.1.0" against "4.1" returns
                // 1.
                if (src.size > min) {
                    return 1
                } else if (dest.size > min) {
                    return -1
                }
            } catch (e: NumberFormatException) {
                // A non-numeric part, as in "4.1b", falls back to string order of the whole
                // versions.
                return now.compareTo(target)
            }

            return 0
        }
    }

    override fun initTencent() {
        tencent = Tencent.createInstance(configure.channel.channelId, activity)
    }

    override fun share(data: ShareData) {
        // When this returns, checkQqReady has already posted the install dialog and the cancel
        // callback.
        if (!checkQqReady()) return

        // ShareData is changed in place below, so the caller sees any title, summary or image
        // filled in.
        val params = Bundle()
        params.putString("appName", "星光应用")
        if (data.hasUrl()) {// 有链接地址的是网页形式
            if (!data.hasImage()) {// 没有图片链接的是纯文本形式
                // A link without an image always gets one: the configured default URL (type 1) or
                // else the bundled logo (type 0); the title is set only when missing.
                if (!data.hasTitle()) {// 没有标题的给个默认的
                    data.title = "好东西"
                    if (TextUtils.isEmpty(configure.defaultImageUrl)) {// 没有默认图片链接的用默认图片
                        data.setImageRes(R.drawable.clshare_logo)
                        data.imageType = 0
                    } else {// 有默认化呢绒的用默认图片连接
                        data.setImageUrl(configure.defaultImageUrl)
                        data.imageType = 1
                    }
                } else {// 有标题需要看有没有默认图片
                    if (TextUtils.isEmpty(configure.defaultImageUrl)) {// 没有默认图片链接的用默认图片
                        data.setImageRes(R.drawable.clshare_logo)
                        data.imageType = 0
                    } else {// 有默认化呢绒的用默认图片连接
                        data.setImageUrl(configure.defaultImageUrl)
                        data.imageType = 1
                    }
                }
            } else {// 有图片链接的是链接形式
                if (!data.hasTitle()) {// 没有标题
                    if (data.hasSummary()) {// 但有描述的用描述
                        data.title = data.summary
                    } else {// 也没有描述的用默认标题
                        data.title = "好东西"
                    }
                }
            }

            // QQ friends get one image key chosen by imageType; any other imageType sends the link
            // without an image.
            if (shareType == 1) {
                params.putInt("req_type", 1)
                params.putString("title", data.title)
                params.putString("summary", data.summary)
                if (data.imageType == 0) {// 资源图片
                    params.putString("imageLocalUrl", saveRawImage(data.imageRes))
                } else if (data.imageType == 1) {// 网络图片
                    params.putString("imageUrl", data.imageUrl)
                } else if (data.imageType == 2) {// 空图片，填默认图片
                    params.putString("imageLocalUrl", data.imagePath)
                }
                // Trimming with it <= ' ' strips spaces and control characters at both ends.
                params.putString("targetUrl", data.url.trim { it <= ' ' })
            } else {
                // The other share types get a three-entry image list in fixed order: the saved
                // resource path (empty when imageRes is 0), imageUrl, imagePath.
                params.putInt("req_type", 1)
                params.putString("title", data.title)
                params.putString("summary", data.summary)
                val imgs = ArrayList<String>()
                val img = saveRawImage(data.imageRes)
                imgs.add(img)
                imgs.add(data.imageUrl)
                imgs.add(data.imagePath)
                params.putStringArrayList("imageUrl", imgs)
                params.putString("targetUrl", data.url.trim { it <= ' ' })
            }
        } else {// 没有网页地址的是纯图片形式
            if (!data.hasImage()) {// 没有图片也没有网页地址
                if (shareType == 1) {// QQ好友不支持纯文本分享
                    // postError also clears the share state, and the SDK call at the end is
                    // skipped.
                    postError(ShareError.Cancel)
                    return
                } else {// Qzone支持纯文本分享
                    if (!data.hasSummary()) {
                        data.summary = data.title
                    }
                    params.putInt("req_type", 3)
                    params.putString("summary", data.summary)
                }
            } else {
                if (shareType == 1) {
                    if (data.imageType == 0) {// 资源图片
                        params.putString("imageLocalUrl", saveRawImage(data.imageRes))
                    } else if (data.imageType == 1) {// 网络图片
                        // The file is read right after a state of 0; any other state ends the
                        // share with ImageDownload.
                        val state = ImageDownloader.download(data.imageUrl, shareDir, "1sharepic.jpg")
                        if (state != 0) {
                            postError(ShareError.ImageDownload)
                            return
                        }
                        params.putString("imageLocalUrl", shareDir + "1sharepic.jpg")
                    } else if (data.imageType == 2) {// 空图片，填默认图片
                        params.putString("imageLocalUrl", data.imagePath)
                    }
                    params.putInt("req_type", 5)
                } else {// QZone上特殊，不管如何都调取的发表的接口
                    if (!data.hasSummary()) {
                        data.summary = data.title
                    }
                    params.putInt("req_type", 3)
                    params.putString("title", data.title)
                    params.putString("summary", data.summary)
                    // The downloaded file is listed first only when the download succeeded; a
                    // failed download just leaves it out.
                    val qzone_imgs = ArrayList<String>()
                    if (data.imageType == 1) {// 网络图片
                        val state = ImageDownloader.download(data.imageUrl, shareDir, "1sharepic.jpg")
                        if (state == 0) {
                            qzone_imgs.add(shareDir + "1sharepic.jpg")
                        }
                    }
                    qzone_imgs.add(saveRawImage(data.imageRes))
                    qzone_imgs.add(data.imagePath)
                    params.putStringArrayList("imageUrl", qzone_imgs)
                }
            }
        }
        // Runs on the main thread; share types other than 1 and 32 build the bundle but make no
        // SDK call.
        Handler(Looper.getMainLooper()).post {
            if (shareType == 1) {
                tencent.shareToQQ(activity, params, listener)
            } else if (shareType == 32) {
                if (data.hasUrl()) {// QZone上特殊，有网页的用网页分享，分享图片的用发表的接口
                    tencent.shareToQzone(activity, params, listener)
                } else {
                    tencent.publishToQzone(activity, params, listener)
                }
            }
        }
    }

    private fun checkQqReady(): Boolean {
        initTencent()
        // Returns false at once; the dialog, onCancel and CLShare.ins.clear run later on the main
        // thread.
        if (!isInstalled(context)) {
            Handler(Looper.getMainLooper()).post {
                val token = QQToken(configure.channel!!.channelId)
                val tDialog = TDialog(activity, "",
                        "http://openmobile.qq.com/oauth2.0/m_jump_by_version?", null, token)
                tDialog.show()
                callback?.onCancel()
                CLShare.ins.clear()
            }
            return false
        }
        return true
    }

    /**
     * Returns the path of shareDir/sharepic.jpg after copying the resource there; id 0 gives an
     * empty string.
     */
    private fun saveRawImage(raw: Int): String {
        if (raw == 0) return ""
        try {
            context.resources.openRawResource(raw).use { ins ->
                FileUtils.saveStream(shareDir, "sharepic.jpg", ins)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed save gives no image rather than a missing or earlier file.
            return ""
        }
        return shareDir + "sharepic.jpg"
    }

    /**
     * 将JSONObject转化为Bundle类型
     */
    private fun jsonToBundle(obj: Any?, i: Bundle?): Bundle {
        // Reuses the given bundle, so repeated calls accumulate keys and a later value replaces
        // one with the same key.
        var res = i
        if (res == null) {
            res = Bundle()
        }
        val json = obj as JSONObject?
        try {
            val iterator = json!!.keys()
            while (iterator.hasNext()) {
                val key = iterator.next().toString()
                // getString gives each value as text; a JSONException stops the loop but keeps
                // keys already copied.
                val value = json.getString(key)
                res.putString(key, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * 成功回调
     */
    private fun postSuccess(extras: Bundle?) {
        // The three post helpers call the listener before finishShare clears CLShare, on the main
        // thread whatever thread the reply came on.
        Handler(Looper.getMainLooper()).post {
            callback?.onSuccess(extras)
            finishShare()
        }
    }

    /**
     * 取消回调
     */
    private fun postCancel() {
        Handler(Looper.getMainLooper()).post {
            callback?.onCancel()
            finishShare()
        }
    }

    /**
     * 失败回调
     */
    private fun postError(error: ShareError) {
        Handler(Looper.getMainLooper()).post {
            callback?.onError(error.code, error.toString())
            Logger.log(error.toString())
            finishShare()
        }
    }

    open inner class QqShareListener : IUiListener {
        /**
         * Unlike the post helpers, this reports and clears at once on the thread the reply arrives
         * on.
         */
        override fun onError(ui: UiError) {
            callback?.onError(ui.errorCode, ui.errorMessage)
            Logger.log(ui.errorMessage)
            finishShare()
        }

        override fun onComplete(obj: Any?) {
            // A null or empty JSON reply is an error; any other counts as success, and onSuccess
            // gets null, not the reply.
            if (obj == null) {
                postError(ShareError.NoData)
                return
            }
            if ((obj as JSONObject).length() == 0) {
                postError(ShareError.NoData)
                return
            }
            postSuccess(null)
        }

        override fun onCancel() {
            postCancel()
        }

    }

    /**
     * Login flow: merges and records the reply, applies the token, then requests user info, whose
     * reply ends the flow through UserInfoListener.
     */
    inner class QqLoginListener(private val type: Int, private val loginCallback: ShareListener?) : QqShareListener() {

        private val userInfoListener = UserInfoListener()

        override fun onComplete(obj: Any?) {
            if (obj == null) {
                postError(ShareError.NoData)
                return
            }
            if ((obj as JSONObject).length() == 0) {
                postError(ShareError.NoData)
                return
            }
            extras = jsonToBundle(obj, extras)
            val context = CLShare.ins.config.context
            // Records the raw reply text with this listener's type, using the context from
            // CLShare's config.
            Analytics.record(context, type, "$obj")
            applyToken(obj)
        }

        private fun applyToken(values: JSONObject) {
            try {
                // A missing key throws into the catch below, which reports only to loginCallback
                // and makes no user-info request.
                val access_token = values.getString("access_token")
                val expires_in = values.getString("expires_in")
                val openId = values.getString("openid")
                // The token is applied only when all three values are non-empty, but user info is
                // requested either way.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                    tencent.setAccessToken(access_token, expires_in)
                    tencent.openId = openId
                }
                val info = UserInfo(CLShare.ins.config.context, tencent.qqToken)
                info.getUserInfo(userInfoListener)
            } catch (e: Exception) {
                loginCallback?.onError(-1, "token解析错误")
                Logger.log("token解析错误")
            }

        }

        inner class UserInfoListener : QqShareListener() {
            override fun onComplete(obj: Any?) {
                // A missing user-info reply is a failure, as in the other listeners; an empty one
                // is not checked.
                if (obj == null) {
                    postError(ShareError.NoData)
                    return
                }
                // Adds the profile fields to the extras that already hold the login reply, then
                // reports the combined bundle.
                extras = jsonToBundle(obj, extras)
                postSuccess(extras)
            }
        }
    }
}
