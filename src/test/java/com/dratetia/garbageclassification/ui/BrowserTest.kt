/*
 * Robolectric tests of CommonBrowserActivity and its CLWebView: URL decoration, offline handling,
 * the JS bridge's init and share prompts, location and script rules, image saving, scheme blocking
 * and DNS mode. open starts the activity with url and jumpType extras. Page wraps the web view,
 * its WebChromeClient and the toolbar. prompt sends a bridge message through onJsPrompt, and
 * replies come back as evaluated JavaScript that lastJs reads.
 */
package com.dratetia.garbageclassification.ui

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.permission.ImageSaver
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.config.CLProperties
import com.dratetia.testing.TestServer
import com.dratetia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference
import androidx.appcompat.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val app = RuntimeEnvironment.getApplication()
    /** Held here: ImageSaver keeps only a weak reference. */
    private val handler = Handler(Looper.getMainLooper())

    private class Page(val activity: CommonBrowserActivity) {
        val web: CLWebView = activity.findViewById(R.id.WebEngine)
        val chrome: WebChromeClient = shadowOf(web).webChromeClient
        val toolbar: ClToolbar = activity.findViewById(R.id.navigationBar)
        // The JsPromptResult receiver does nothing, so only onJsPrompt's return value is observed.
        fun prompt(message: String) = chrome.onJsPrompt(web, web.url, message, "", JsPromptResult { })
        fun lastJs(): String? = shadowOf(web).lastEvaluatedJavascript
    }

    private fun open(url: String, jumpType: Int = 0): Page {
        val intent = Intent(app, CommonBrowserActivity::class.java).putExtra("url", url).putExtra("jumpType", jumpType)
        return Page(Robolectric.buildActivity(CommonBrowserActivity::class.java, intent).setup().get())
    }

    @Test
    fun aPageLoadsWithTheAppParametersAndItsTitleReachesTheToolbar() {
        val page = open("https://m.mainsite.example/a#x%20y")
        val loaded = shadowOf(page.web).lastLoadedUrl
        // App name and version go in as query parameters before the fragment. The fragment stays
        // percent-encoded and appears once.
        assertTrue(loaded, loaded.startsWith("https://m.mainsite.example/a?") && loaded.contains("app=GarbageClassification") && loaded.contains("appVersion=1.0"))
        assertTrue(loaded, loaded.endsWith("#x%20y") && loaded.count { it == '#' } == 1)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.web.settings.mixedContentMode)

        page.chrome.onReceivedTitle(page.web, "垃圾分类指南")
        assertEquals("垃圾分类指南", page.toolbar.title.toString())
    }

    @Test
    fun offlineShowsTheErrorPageAndReloadLoadsThePage() {
        // With no active network, the activity shows error_layout and loads about:blank instead of
        // the page.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val page = open("https://m.mainsite.example/b")
        val error = page.activity.findViewById<View>(R.id.error_layout)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("about:blank", shadowOf(page.web).lastLoadedUrl)

        // Reload must load the decorated page URL, query included.
        page.activity.findViewById<View>(R.id.error_reload_btn).performClick()
        assertTrue(shadowOf(page.web).lastLoadedUrl.startsWith("https://m.mainsite.example/b?"))
    }

    @Test
    fun thePageMenuFollowsTheInitPrompt() {
        val page = open("https://m.mainsite.example/c")
        val menu = page.toolbar.menu
        // The more menu stays hidden until an init prompt arrives. Its menuItem list then decides
        // which submenu entries show.
        assertFalse(menu.findItem(R.id.menu_browser_more).isVisible)

        // onJsPrompt returns true once the bridge has handled the message.
        assertTrue(page.prompt("__CL__JSBridge__init|{\"menuShow\":true,\"menuItem\":[\"menu:refresh\"]}"))
        assertTrue(menu.findItem(R.id.menu_browser_more).isVisible)
        assertTrue(menu.findItem(R.id.sub_menu_refresh).isVisible)
        assertFalse(menu.findItem(R.id.sub_menu_open_with_browser).isVisible)
    }

    @Test
    fun aShareFromThePageAnswersThePageCallback() {
        val page = open("https://m.mainsite.example/d")
        // With nothing staged for channel wxMessage, callback cb7 must be answered with code -1.
        page.prompt("__CL__JSBridge__doShare|{\"callbackId\":\"cb7\",\"channel\":\"wxMessage\",\"defaultMessage\":{\"title\":\"t\",\"link\":\"https://m.mainsite.example/d\"}}")
        waitUntil { page.lastJs()?.startsWith("__MCL_CALLBACK_cb7") == true }
        assertTrue(page.lastJs(), page.lastJs()!!.contains("\"code\":-1"))

        // An smsto handler is registered so the sms channel resolves. The body is the title, a
        // space, then the link.
        val sms = ComponentName("com.example.sms", "com.example.sms.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(sms)
        shadowOf(app.packageManager).addIntentFilterForActivity(sms, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("smsto")
        })
        page.prompt("__CL__JSBridge__doShare|{\"callbackId\":\"cb9\",\"channel\":\"sms\",\"defaultMessage\":{\"title\":\"t\",\"link\":\"https://m.mainsite.example/d\"}}")
        assertEquals("t https://m.mainsite.example/d", shadowOf(page.activity).nextStartedActivity.getStringExtra("sms_body"))
    }

    @Test
    fun onlyTheAppsOwnPagesGetTheLocationOrInjectAScript() {
        val page = open("https://m.mainsite.example/g")
        val granted = mutableMapOf<String, Boolean>()
        for (origin in listOf("https://m.mainsite.example/", "https://elsewhere.example/")) {
            // Here the app's own origin is granted location, and the other origin is refused.
            page.chrome.onGeolocationPermissionsShowPrompt(origin) { o, allow, _ -> granted[o] = allow }
        }
        assertEquals(mapOf("https://m.mainsite.example/" to true, "https://elsewhere.example/" to false), granted)

        // An own-site URL carrying cl_in_jsurl with a foreign script is loaded in place, and no
        // external activity is started.
        page.web.webViewClient.shouldOverrideUrlLoading(page.web as WebView, "https://m.mainsite.example/h?cl_in_jsurl=https://elsewhere.example/x.js")
        assertNull(shadowOf(page.activity).nextStartedActivity)
        assertTrue(shadowOf(page.web).lastLoadedUrl.startsWith("https://m.mainsite.example/h?cl_in_jsurl="))
    }

    @Test
    fun aPictureAnswerThatFailsIsNotSaved() {
        val server = TestServer.start()
        // A failing download of missing.jpg from the test server must end in the failure toast.
        ImageSaver.saveImage(app, server.baseUrl() + "missing.jpg", WeakReference(handler))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyLinkFromTheChooserPutsThePageUrlOnTheClipboard() {
        val page = open("https://m.mainsite.example/e")
        // An empty channel opens the chooser dialog. Position 5 of its list is the entry that
        // copies the link.
        page.prompt("__CL__JSBridge__doShare|{\"callbackId\":\"cb8\",\"channel\":\"\"}")
        val chooser = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        chooser.performItemClick(chooser.adapter.getView(5, null, chooser), 5, 5)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://m.mainsite.example/e", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying answers the page's callback with code 1.
        assertTrue(page.lastJs()!!.startsWith("__MCL_CALLBACK_cb8({\"code\":1"))
    }

    @Test
    fun aBlackListedSchemeIsBlocked() {
        // schema_black_list holds comma-separated scheme prefixes. The finally block resets it to
        // "0" for later tests.
        CLProperties.getTSSProperty().setProperty("schema_black_list", "weixin://,alipays://")
        try {
            val page = open("https://m.mainsite.example/f")
            // A blocked scheme is consumed: shouldOverrideUrlLoading returns true, nothing is
            // started and the page stays open.
            assertTrue(page.web.webViewClient.shouldOverrideUrlLoading(page.web as WebView, "weixin://dl/business"))
            assertNull(shadowOf(page.activity).nextStartedActivity)
            assertFalse(page.activity.isFinishing)
        } finally {
            CLProperties.getTSSProperty().setProperty("schema_black_list", "0")
        }
    }

    @Test
    fun dnsModeServesTheHostFromItsIp() {
        val server = TestServer.start()
        // The port is the text after the base URL's last colon, with the trailing slash removed.
        val port = server.baseUrl().substringAfterLast(':').trimEnd('/')
        // With jumpType 2, the activity fetches the host list from the test server before loading
        // the page.
        val page = open("http://localhost:$port/garbage/weather?cityCode=021", jumpType = 2)
        waitUntil { shadowOf(page.web).lastLoadedUrl != null }
        assertTrue(server.requests.any { it.startsWith("GET /dns/hosts") })

        // An intercepted request is answered with content fetched from the test server; the body
        // must contain the expected weather text.
        val response = page.web.webViewClient.shouldInterceptRequest(page.web as WebView, "http://localhost:$port/garbage/weather?cityCode=021")
        assertTrue(response!!.data.readBytes().toString(Charsets.UTF_8).contains("多云"))
    }
}
