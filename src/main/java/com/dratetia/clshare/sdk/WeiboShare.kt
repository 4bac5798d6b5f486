/*
 * Shares to Weibo by reusing a stored OAuth token when it is still valid, or else starting SSO
 * authorization and sharing once it succeeds. The pending ShareData is kept in a field so the auth
 * callback can resume the share. shareAsync works on the AsyncTask thread pool, builds the post
 * text, resolves the thumbnail and opens WeiboShareActivity. Cancel and error paths report to the
 * callback and then call finishShare.
 */
package com.dratetia.clshare.sdk

import android.app.Activity
import android.os.AsyncTask
import android.text.TextUtils

import com.dratetia.clshare.core.ShareConfig
import com.dratetia.clshare.core.ShareListener
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.model.ShareError
import com.dratetia.clshare.util.ImageDownloader
import com.dratetia.clshare.util.ImageUtil
import com.dratetia.support.utils.log.Logger
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AccessTokenKeeper
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler

internal class WeiboShare(activity: Activity, callback: ShareListener?, private val config: ShareConfig, shareType: Int) :
    BaseShare(activity, callback, config, shareType, activity.applicationContext) {
    private var ssoHandler: SsoHandler? = null
    private var accessToken: Oauth2AccessToken? = null
    /**
     * Holds the data from share until AuthCallback.onSuccess can pass it to shareAsync.
     */
    private var shareData: ShareData? = null

    /**
     * Running initTencent at construction installs the Weibo SDK and sets ssoHandler, so the
     * non-null assertion in share holds.
     */
    init {
        initTencent()
    }

    private val lock = Any()

    override fun initTencent() {
        WbSdk.install(
            activity,
            AuthInfo(activity, config.weiboModule.appKey, config.weiboModule.redirectUrl, config.weiboModule.scope)
        )
        ssoHandler = SsoHandler(activity)
        accessToken = Oauth2AccessToken()
    }

    override fun share(data: ShareData) {
        shareData = data
        // The token saved by an earlier authorization is read from storage on every share,
        // replacing the empty one made in initTencent.
        accessToken = AccessTokenKeeper.readAccessToken(context)
        if (accessToken != null && accessToken!!.isSessionValid()) {
            shareAsync(data)
        } else {
            ssoHandler!!.authorize(AuthCallback())
        }
    }

    private fun shareAsync(data: ShareData?) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val title: String = data!!.title
            var desc: String = data.summary
            val shareThumb: Int = data.imageRes
            var thumbPath: String? = data.imagePath
            val thumbUrl: String = data.imageUrl
            val thumbMode: Int = data.imageType
            val url: String = data.url
            // The summary is used when it is non-empty or the title is empty; otherwise the title
            // is used, and the URL is appended directly, so title "T", empty summary and url "u"
            // give "Tu".
            val text = ((if (!TextUtils.isEmpty(desc) || TextUtils.isEmpty(title)) desc else title) + url)
            var thumb = 0
            // Mode 0 passes the resource id with no path; mode 1 downloads to SHARE_PIC_PATH and
            // keeps the path only when download returns 0; mode 2 keeps imagePath; any other mode
            // sends no image.
            when (thumbMode) {
                0 -> {
                    thumb = shareThumb
                    thumbPath = null
                }
                1 -> try {
                    if (ImageDownloader.download(thumbUrl, ImageUtil.SHARE_DIR, "sharepic.jpg") == 0) {
                        thumbPath = ImageUtil.SHARE_PIC_PATH
                    } else {
                        thumbPath = null
                    }
                } catch (e: Exception) {
                    // A download exception reports a failure and finishes the share; the share
                    // screen is not opened.
                    notifyError(null)
                    return@execute
                }
                2 -> {
                }
                else -> thumbPath = null
            }
            // When the activity is already finishing the share screen is skipped and no callback
            // fires.
            if (!activity.isFinishing) {
                WeiboShareActivity.start(activity, text, thumbPath, thumb)
            }
        }
    }

    private inner class AuthCallback : WbAuthListener {
        override fun onSuccess(oauth2AccessToken: Oauth2AccessToken) {
            // An invalid token from auth ends the share as a failure.
            if (oauth2AccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken)
                shareAsync(shareData)
            } else {
                notifyError(null)
            }
        }

        override fun cancel() {
            notifyCancel()
        }

        override fun onFailure(error: WbConnectErrorMessage) {
            notifyError(error)
        }
    }

    private fun notifyCancel() {
        if (callback != null) {
            callback!!.onCancel()
        }
        finishShare()
    }

    /**
     * The SDK's error code string is converted with toInt; a NumberFormatException from that, or
     * any exception from the callback, is swallowed so that finishShare still runs.
     */
    private fun notifyError(error: WbConnectErrorMessage?) {
        if (callback != null) {
            try {
                if (error != null) {
                    callback!!.onError(error.errorCode.toInt(), error.errorMessage)
                } else {
                    callback!!.onError(ShareError.ShareFailed.code, ShareError.ShareFailed.toString())
                }
            } catch (ignore: Exception) {
            }
        }
        // With a null error this logs a null message.
        Logger.log(error?.errorMessage)
        finishShare()
    }

}
