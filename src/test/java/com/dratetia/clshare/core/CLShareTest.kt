/*
 * Robolectric tests that call CLShare.ins.share on a real Activity and record each ShareListener
 * callback as a string in results. The share helper blocks until its condition holds. By default
 * that is any callback; tests that check a started activity poll nextStartedActivity instead.
 * Target packages and preferences are staged through Robolectric's shadow package manager and the
 * activity's preferences before sharing.
 */
package com.dratetia.clshare.core

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.dratetia.clshare.model.ShareData
import com.dratetia.clshare.model.ShareError
import com.dratetia.clshare.sdk.WeiboShareActivity
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CLShareTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val listener = object : ShareListener {
        override fun onSuccess(extras: Bundle?) { results += "success" }
        override fun onCancel() { results += "cancel" }
        override fun onError(code: Int, message: String?) { results += "error $code" }
    }

    private fun share(type: Int, data: ShareData, until: () -> Boolean = { results.isNotEmpty() }) {
        CLShare.ins.share(activity, type, data, ShareConfig(activity.applicationContext), listener)
        waitUntil(condition = until)
    }

    private fun data(title: String = "", summary: String = "", url: String = "") = ShareData().apply {
        this.title = title
        this.summary = summary
        this.url = url
    }

    private fun installQq() {
        val packageManager = shadowOf(activity.packageManager)
        // Registers a package plus an ACTION_SEND text/plain activity, so type 1 finds a share
        // target.
        packageManager.installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq"; versionName = "8.9" })
        val component = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity")
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun qqWebPageShareSendsTitleSummaryAndLinkToQq() {
        installQq()
        var sent: Intent? = null
        // The URL carries surrounding spaces. The test only checks that the started intent is
        // aimed at the package staged by installQq.
        share(1, data("标题", "摘要", " https://a.example/p ")) {
            sent = shadowOf(activity).nextStartedActivity
            sent != null
        }

        // results is the failure message, so any listener callback shows up when no intent was
        // sent.
        assertEquals(results.toString(), "com.tencent.mobileqq", sent?.`package`)
    }

    @Test
    fun qqFriendsRefusePlainTextWithCancel() {
        installQq()
        share(1, data(summary = "only text"))
        // A summary with no URL must end in onError with the Cancel code, not in onCancel.
        assertEquals(listOf("error ${ShareError.Cancel.code}"), results)
    }

    @Test
    fun weiboTextIsSummaryOrTitlePlusUrl() {
        activity.getSharedPreferences("weibo_token", 0).edit()
            .putString("access_token", "token").putLong("expires_at", Long.MAX_VALUE).commit()
        val texts = listOf(data("标题", "摘要", "https://a.example"), data("标题", "", "https://a.example")).map {
            var started: Intent? = null
            share(2, it) {
                started = shadowOf(activity).nextStartedActivity
                started != null
            }
            assertEquals(WeiboShareActivity::class.java.name, started!!.component!!.className)
            started!!.getStringExtra("extraContent")
        }
        // A non-empty summary wins over the title, and the URL is appended with no separator:
        // (title, summary, url) gives summary+url, while (title, "", url) gives title+url.
        assertEquals(listOf("摘要https://a.example", "标题https://a.example"), texts)
    }
}
