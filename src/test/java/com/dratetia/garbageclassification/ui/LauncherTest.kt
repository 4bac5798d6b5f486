/*
 * Robolectric tests of MainActivity's tabs and weather header, a settings share button, and push
 * broadcasts handled by PushServiceReceiver. push sends an app-scoped broadcast and idles the main
 * looper, so the receiver has run before any assertion. TestServer supplies weather and records
 * push uploads.
 */
package com.dratetia.garbageclassification.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.permission.PushHelper
import com.dratetia.support.push.PushServiceReceiver
import com.dratetia.support.push.PushUtil
import com.dratetia.testing.TestServer
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theLauncherShowsThreeTabsAndSwitches() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = listOf(R.id.tab1, R.id.tab2, R.id.tab3).map { main.findViewById<View>(it) }
        assertEquals(listOf("识别", "分类", "设置"), tabs.map { it.findViewById<android.widget.TextView>(R.id.title).text.toString() })
        // Maps the three fragment tags to whether each is shown; exactly one is shown in each
        // check.
        fun visible() = listOf("tab1", "tab2", "tab3").map { main.supportFragmentManager.findFragmentByTag(it)!!.isHidden.not() }
        assertEquals(listOf(true, false, false), visible())
        val weather = main.findViewById<android.widget.TextView>(R.id.tvWeather)
        // The weather line fills in asynchronously, so the test waits for non-empty text before
        // comparing.
        waitUntil { weather.text.isNotEmpty() }
        assertEquals("多云 18℃", weather.text.toString())
        assertEquals("上海市", main.findViewById<android.widget.TextView>(R.id.tvLocation).text.toString())

        tabs[2].performClick()
        assertEquals(listOf(false, false, true), visible())
        assertTrue(tabs[2].isSelected && !tabs[0].isSelected)
    }

    @Test
    fun settingsShareToWeChatEndsInNotInstalledHere() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        main.findViewById<View>(R.id.share_wechat).performClick()
        // The share ends in a log entry with the not-installed message, which the test polls
        // ShadowLog for.
        waitUntil { ShadowLog.getLogs().any { it.msg == "应用未安装" } }
        assertTrue(ShadowLog.getLogs().any { it.msg == "应用未安装" })
    }

    private fun push(action: String, extras: Intent.() -> Unit) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName).apply(extras))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPushClickOpensItsPageOrTheApp() {
        // A click payload whose L field holds a URL opens CommonBrowserActivity with that URL and
        // jumpType 1. A payload that is not JSON opens MainActivity instead.
        push(PushServiceReceiver.ACTION_CLICK) { putExtra("content", "{\"T\":0,\"L\":\"https://m.mainsite.example/news\"}") }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(CommonBrowserActivity::class.java.name, page.component!!.className)
        assertEquals(listOf("https://m.mainsite.example/news", 1), listOf(page.getStringExtra("url"), page.getIntExtra("jumpType", 0)))

        push(PushServiceReceiver.ACTION_CLICK) { putExtra("content", "not json") }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePushTokenIsUploadedAtMostOnceInTwoHours() {
        val server = TestServer.start()
        // Two identical token broadcasts must produce one upload, sent with push_type taken from
        // the code extra.
        repeat(2) { push(PushServiceReceiver.ACTION_TOKEN) { putExtra("token", "token-42").putExtra("code", 3) } }
        waitUntil { server.pushSettings.containsKey("token-42") }
        // The pause gives a second upload time to arrive before the requests are counted.
        Thread.sleep(300)
        assertEquals(1, server.requests.count { it == "POST /push/settings" })
        assertEquals("3", server.pushSettings["token-42"]!!["push_type"])
        // Token and code are also kept locally, readable through PushHelper.getPushToken and
        // PushUtil's pushType.
        assertEquals(listOf("token-42", 3), listOf(PushHelper.getPushToken(app), PushUtil.getInstance().pushType))
        assertFalse(server.pushLocations.containsKey("token-42"))
    }
}
