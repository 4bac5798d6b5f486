/*
 * Turns a ShareProvider's channels into a picker dialog and runs the chosen share. A ShareProvider
 * must be set before share or shareTo; setShareListener is optional. For each attempt, shareTo
 * calls onShareStart and then exactly one outcome. Outcomes go through report, which always
 * delivers them on the main thread, because CLShare calls back from its worker thread.
 */
package com.dratetia.garbageclassification.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dratetia.clshare.core.CLShare
import com.dratetia.clshare.core.ShareConfig
import com.dratetia.clshare.core.ShareController
import com.dratetia.clshare.core.ShareListener
import com.dratetia.clshare.core.ShareProvider
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.sdk.ShareChannel

/**
 * Shares what the provider gives for a channel: WeChat, QQ and Weibo through CLShare, SMS through
 * the messaging app, copy link to the clipboard. Results reach the listener on the main thread.
 */
class ShareHelper(private val activity: Activity?) {

    companion object {
        /** The app's ids at the share platforms; set for a release build. */
        const val WECHAT_APP_ID = ""
        const val QQ_APP_ID = ""
        const val WEIBO_APP_KEY = ""

        /**
         * The dialog text for each channel; all seven ShareChannel values have an entry.
         */
        private val LABELS = mapOf(
            ShareChannel.TYPE_WEIXIN to "微信好友",
            ShareChannel.TYPE_WEIXIN_CIRCLE to "微信朋友圈",
            ShareChannel.TYPE_QQ to "QQ",
            ShareChannel.TYPE_SINA to "微博",
            ShareChannel.TYPE_SMS to "短信",
            ShareChannel.TYPE_COPY_LINK to "复制链接",
            ShareChannel.TYPE_CHEYOU to "车友"
        )

        /**
         * The CLShare share type codes for the four SDK channels; these are exactly the channels
         * that reach the else branch in shareTo, so getValue there always finds a code.
         */
        private val SHARE_TYPES = mapOf(
            ShareChannel.TYPE_WEIXIN to 4,
            ShareChannel.TYPE_WEIXIN_CIRCLE to 8,
            ShareChannel.TYPE_QQ to 1,
            ShareChannel.TYPE_SINA to 2
        )
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var provider: ShareProvider? = null
    private var listener: ShareController.ShareListener? = null

    fun setShareProvider(provider: ShareProvider?) {
        this.provider = provider
    }

    fun setShareListener(listener: ShareController.ShareListener?) {
        this.listener = listener
    }

    /**
     * Lets the user pick one of the provider's channels.
     */
    fun share() {
        // Without a provider or an activity, share returns without showing anything or calling the
        // listener.
        val channels = provider?.getShareTypes() ?: return
        activity ?: return
        AlertDialog.Builder(activity)
            .setItems(channels.map { LABELS[it] }.toTypedArray()) { _, which -> shareTo(channels[which]) }
            .show()
    }

    fun shareTo(channel: ShareChannel) {
        // onShareStart is called on the caller's thread before any check, so a failure that
        // follows is still paired with a start.
        listener?.onShareStart(channel)
        val activity = activity
        val info = provider?.createShareInfo(channel)
        // A missing activity, or a null ShareInfo from the provider, ends the attempt as a
        // failure.
        if (activity == null || info == null) {
            report(channel) { it.onShareFailed(channel) }
            return
        }
        when (channel) {
            ShareChannel.TYPE_SMS -> {
                // An smsto: URI with no number opens the messaging app with only the body filled
                // in.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                    .putExtra("sms_body", info.content)
                // resolveActivity returns null when no app handles the intent; success here means
                // the app was opened, not that a message was sent.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                    report(channel) { it.onShareSuccess(channel) }
                } else {
                    report(channel) { it.onShareFailed(channel) }
                }
            }
            ShareChannel.TYPE_COPY_LINK -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The title becomes the clip label, and the url is the text that gets pasted.
                clipboard.setPrimaryClip(ClipData.newPlainText(info.title, info.url))
                report(channel) { it.onShareSuccess(channel) }
            }
            // This channel has no share path here, so it always reports a failure.
            ShareChannel.TYPE_CHEYOU -> report(channel) { it.onShareFailed(channel) }
            else -> {
                // ShareData's setters turn null fields from ShareInfo into "", and imageType 1
                // makes the URL the image source.
                val data = ShareData().apply {
                    title = info.title
                    summary = info.content
                    url = info.url
                    imageUrl = info.imageUrl
                    imageType = 1
                    smallProgramId = info.miniProgramId
                    shareSamllProgramSchema = info.miniProgramPath
                }
                // CLShare runs the share on a new thread; its callbacks are mapped to the screen's
                // listener and pass through report.
                CLShare.ins.share(activity, SHARE_TYPES.getValue(channel), data, config(activity), object : ShareListener {
                    override fun onSuccess(extras: Bundle?) = report(channel) { it.onShareSuccess(channel) }
                    override fun onCancel() = report(channel) { it.onShareCancel(channel) }
                    override fun onError(code: Int, message: String?) = report(channel) { it.onShareFailed(channel) }
                })
            }
        }
    }

    /**
     * Each share builds a new config: the QQ id goes into channel, the WeChat id into wechatModule
     * and the Weibo key into weiboModule.
     */
    private fun config(activity: Activity) = ShareConfig(activity.applicationContext).apply {
        channel.channelId = QQ_APP_ID
        wechatModule.channelId = WECHAT_APP_ID
        weiboModule.appKey = WEIBO_APP_KEY
    }

    private fun report(channel: ShareChannel, call: (ShareController.ShareListener) -> Unit) {
        // The listener is read when the outcome arrives; if none is set, the outcome is dropped.
        val listener = listener ?: return
        // Off the main thread the call is posted; it keeps the listener read above, so a later
        // setShareListener(null) does not stop an outcome already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) call(listener) else mainHandler.post { call(listener) }
    }
}
