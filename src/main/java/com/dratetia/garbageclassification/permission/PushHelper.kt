/*
 * Registers for push messages and reports the push token, push type and current address to the
 * server, at most once every two hours, using a timestamp kept in AppPreferences. initPush reports
 * right away when a token already exists, and PushCallback reports again when a new token arrives.
 * A notification click is parsed as JSON and either opens a link or brings the app to the front.
 */
package com.dratetia.garbageclassification.permission

import android.content.Context
import android.content.Intent
import com.dratetia.garbageclassification.api.PushApi
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import com.dratetia.support.location.LocationCache as LocationHelper
import com.dratetia.support.network.CacheManager
import com.dratetia.support.network.callback.EmptyCallback
import com.dratetia.support.push.PushListener
import com.dratetia.support.push.PushUtil
import com.dratetia.support.utils.log.Logger
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object PushHelper {

    fun initPush(context: Context) {
        PushUtil.getInstance().register(context, PushCallback(context))

        val token = getPushToken(context)
        val status = PushUtil.getInstance().getPushType()
        if (!token.isNullOrBlank()) {
            // The blank check above guarantees a non-null token here.
            remindIfNeeded(context, status, token!!)
        }
    }

    fun getPushToken(context: Context): String? {
        return PushUtil.getInstance().getToken(context)
    }

    private fun remindIfNeeded(context: Context, status: Int, token: String) {
        // 两次上报间隔至少 2 小时
        val delay = TimeUnit.HOURS.toMillis(2L)
        if (!token.isNullOrBlank()) {
            // Example: after a report at 10:00, a call at 11:30 is skipped, and a call at 12:00
            // sends, because a gap equal to the two-hour delay passes.
            if (System.currentTimeMillis() - AppPreferences.getDeviceTokenUpdateTime() >= delay) {
                val api = CacheManager.get(PushApi::class.java)
                // Both calls are fire-and-forget with EmptyCallback, so the time is stamped right
                // after they are enqueued, whether or not the server accepts them.
                api.updateUserSettings(status, token, 8, 14, 0xFF, 1, null, "-1").enqueue(EmptyCallback())

                // 一并更新地址
                val address = LocationHelper.getAddress(context)
                if (!address.isNullOrBlank()) {
                    api.updateLocation(token, "GAODE", address).enqueue(EmptyCallback())
                }
                AppPreferences.setDeviceTokenUpdateTime(System.currentTimeMillis())
            }
        }
    }

    class PushCallback(private val context: Context) : PushListener {

        override fun onNotificationMessageArrived(token: String?) {
            Logger.log("onNotificationMessageArrived is called. " + token)
        }

        override fun onMessageReceived(messageId: String?) {

        }

        override fun onNotificationMessageClicked(content: String?) {
            Logger.log("onNotificationMessageClicked is called. " + content)
            if (!content.isNullOrBlank()) {
                try {
                    val json = JSONObject(content)
                    // A missing T counts as 0. Any non-zero T only opens the app, while 0 lets an
                    // L field be opened as a link.
                    val type = if (json.has("T")) json.getInt("T") else 0

                    if (type != 0) {
                        launchApp(context)
                    } else {
                        if (json.has("L")) {
                            val host = json.getString("L")

                            IntentHelper.openUrl(context, 1, host)
                        } else {
                            launchApp(context)
                        }
                    }
                } catch (ignored: Exception) {
                    // Malformed JSON, or a T or L of the wrong type, falls back to opening the
                    // app.
                    launchApp(context)
                }
            }
        }

        override fun onTokenReceived(code: Int, token: String?) {
            if (null != token) {
                // The code that arrives with the token is sent as the push status.
                remindIfNeeded(context, code, token)
            }
        }

        private fun launchApp(context: Context) {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // If this package has no launcher entry, the click does nothing.
            if (launchIntent != null) {
                launchIntent.setPackage(context.packageName)
                // NEW_TASK is required because the context held here need not be an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(launchIntent)
            }
        }
    }
}
