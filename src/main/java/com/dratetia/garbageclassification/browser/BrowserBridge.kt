/*
 * Implements the web view's event listener so that script calls from a page and page events reach
 * native code. Script-facing methods act on the activity, toolbar, location cache, permissions or
 * share helpers, fill in the CallbackMessage they were given, and hand it to dispatchCallback,
 * which returns it to the page on the main thread. Page events such as load start, finish,
 * progress, errors and URL rewriting are forwarded unchanged to an optional PageEventListener set
 * through setPageListener. Until a listener is set those events are dropped and the URL hooks
 * return null. The toolbar is touched only when it is non-null.
 */
package com.dratetia.garbageclassification.browser

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dratetia.clshare.sdk.ShareChannel
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.share.ShareHelper
import com.dratetia.garbageclassification.share.ShareMenuProvider
import com.dratetia.garbageclassification.permission.EventTracker
import com.dratetia.garbageclassification.permission.UrlUtils
import com.dratetia.garbageclassification.ui.BrowserFragment
import com.dratetia.garbageclassification.ui.CommonBrowserActivity
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.clwebview.CallbackMessage
import com.dratetia.support.clwebview.JsResult
import com.dratetia.support.common.utils.DimenUtils
import com.dratetia.support.common.utils.StatusBarUtils
import com.dratetia.support.image.ImageLoader
import com.dratetia.support.image.ImageRequest
import com.dratetia.support.location.LocationCache
import com.dratetia.support.permission.model.PermissionItem
import com.dratetia.support.permission.PermissionHelper
import com.dratetia.support.permission.listener.PermissionStateListener

/**
 * 用于桥接JS与Native之间的交互
 */
class BrowserBridge(private val fragment: BrowserFragment,
                    private val browser: CLWebView,
                    private val toolbar: ClToolbar?,
                    private val shareProvider: ShareMenuProvider,
                    private val shareHelper: ShareHelper) : CLWebView.WebEventListener {

    /**
     * Taken once at construction with requireContext, so the bridge must be built while the
     * fragment is attached; the same context serves location reads, permission requests and image
     * loading.
     */
    private val context: Context = fragment.requireContext()
    /**
     * Main-thread handler, created only the first time dispatchCallback runs off the main thread.
     */
    private val handlerLazy: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Receives forwarded page events; while null, those events are ignored and the URL hooks
     * return null.
     */
    private var pageListener: PageEventListener? = null

    /**
     * Passed as the title to CommonBrowserActivity.open in bridgeOpenUrlCallback.
     */
    private var shareTitle: String? = null

    /**
     * Can be called again to replace the listener, or with null to stop forwarding.
     */
    fun setPageListener(listener: PageEventListener?) {
        this.pageListener = listener
    }

    private fun getHandler(): Handler {
        return handlerLazy
    }

    /**
     * Finishes the hosting activity when the fragment is attached, then returns the unchanged
     * message through dispatchCallback.
     */
    override fun onCallbackNext(callbackMsg: CallbackMessage) {
        fragment.activity?.finish()
        dispatchCallback(callbackMsg)
    }

    override fun onCallbackSkip(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackHold(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackResume(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackFailed(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackCancelled(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackReset(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackAbort(callbackMsg: CallbackMessage?) {
    }

    /**
     * Answers the page from the location cache: a non-blank cached latitude counts as a known
     * location, and the fields below are then read from LocationCache and sent with code 1.
     * Otherwise the page gets code -1 and no location fields; for example, an empty cache gives
     * just code -1.
     */
    override fun onCallbackTimeout(callbackMsg: CallbackMessage) {
        val latitude = LocationCache.getLatitude(context)
        if (latitude.isNotBlank()) {
            callbackMsg.put("gcjLat", latitude)
            callbackMsg.put("gcjLng", LocationCache.getLongitude(context))
            callbackMsg.put("gaodCityCode", LocationCache.getGaodCityCode(context))
            // Keys without a dedicated getter are read by name with a null default, so a missing
            // entry is put as null.
            callbackMsg.put("gdAdCode", LocationCache.getString(context, "pre_location_adcode", null))
            callbackMsg.put("country", LocationCache.getString(context, "pre_location_country", null))
            callbackMsg.put("province", LocationCache.getString(context, "pre_location_province", null))
            callbackMsg.put("city", LocationCache.getCity(context))
            callbackMsg.put("district", LocationCache.getString(context, "pre_location_district", null))
            callbackMsg.put("address", LocationCache.getAddress(context))
            callbackMsg.code = 1
            dispatchCallback(callbackMsg)
        } else {
            callbackMsg.code = -1
            dispatchCallback(callbackMsg)
        }
    }

    override fun onCallbackRetry(callbackMsg: CallbackMessage?) {
    }

    override fun onCallbackDone(callbackMsg: CallbackMessage?) {
    }

    /**
     * Always answers with code -1 and changes no other state.
     */
    override fun onCallbackPending(callbackMsg: CallbackMessage) {
        callbackMsg.code = -1
        dispatchCallback(callbackMsg)
    }

    override fun onCallbackClosed(callbackMsg: CallbackMessage?) {
    }

    /**
     * Replaces the toolbar's custom action: a non-blank title wins and becomes a text menu item;
     * otherwise a non-blank url becomes a 15dp image button; with both blank the old action is
     * only removed. Either action runs jsFunction() in the page when it is non-blank and answers
     * callbackMsg with code 1. For example, title "Save" with url "x" gives only the text item.
     */
    override fun bridgeWith3ArgsCallback(title: String?, url: String?, jsFunction: String?, callbackMsg: CallbackMessage?) {
        if (toolbar == null) {
            return
        }
        // The menu and any earlier image button are both cleared first, so repeated calls do not
        // stack actions.
        toolbar.menu.clear()
        val imageView = toolbar.findViewById<View>(R.id.navigation_custom_img_menu)
        if (imageView != null) {
            toolbar.removeView(imageView)
        }
        if (!title.isNullOrBlank()) {
            val menuItem = toolbar.menu.add(Menu.NONE, Menu.NONE, Menu.NONE, title)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // The listener returns true so the click counts as handled.
            menuItem.setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener {
                if (!jsFunction.isNullOrBlank()) {
                    CLWebView.evaluateJs(browser, "$jsFunction();")
                }
                if (callbackMsg != null) {
                    callbackMsg.setCode(1)
                    dispatchCallback(callbackMsg)
                }
                true
            })
        } else if (!url.isNullOrBlank()) {
            // The fixed id lets the next call find and remove this view.
            val navigationImg = AppCompatImageView(context)
            navigationImg.id = R.id.navigation_custom_img_menu
            val widthAndHeight = DimenUtils.dpToPx(15f)
            val params = FrameLayout.LayoutParams(widthAndHeight, widthAndHeight)
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            params.rightMargin = DimenUtils.dpToPx(8f)
            navigationImg.layoutParams = params
            toolbar.addView(navigationImg)
            // The black background is set before the image is requested from url.
            navigationImg.setBackgroundColor(Color.BLACK)
            ImageLoader.display(context, ImageRequest.ImageRequestBuilder().imageView(navigationImg).url(url).build())
            // Same action as the text item's listener.
            navigationImg.setOnClickListener {
                if (!jsFunction.isNullOrBlank()) {
                    CLWebView.evaluateJs(browser, "$jsFunction();")
                }
                if (callbackMsg != null) {
                    callbackMsg.code = 1
                    dispatchCallback(callbackMsg)
                }
            }
        }
    }

    /**
     * Configures the overflow menu: visible toggles the whole more-menu, and finishWhenNavigation
     * makes the navigation button close the activity. A null or empty menuTitles shows all three
     * sub-items and clears the share provider's extra items. Otherwise the caller's list is
     * mutated: for example ["menu:refresh", "a"] shows refresh and share, hides open-with-browser,
     * and passes ["a"] to the share provider.
     */
    override fun setPermissionsState(visible: Boolean, menuTitles: MutableList<String>?, hideShare: Boolean, finishWhenNavigation: Boolean) {
        if (toolbar == null) {
            return
        }
        toolbar.setMenuItemVisible(R.id.menu_browser_more, visible)
        // There is no else branch, so false leaves any earlier navigation listener in place.
        if (finishWhenNavigation) {
            toolbar.setNavigationOnClickListener { fragment.activity?.finish() }
        }
        if (menuTitles == null || menuTitles.isEmpty()) {
            toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true)
            toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true)
            toolbar.setMenuItemVisible(R.id.sub_menu_share, true)
            shareProvider.setMenuItems(null)
        } else {
            // the recognised entries are consumed from the list; the rest goes to the share menu
            if (menuTitles.contains("menu:openWithBrowser")) {
                toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true)
                menuTitles.remove("menu:openWithBrowser")
            } else {
                toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, false)
            }
            if (menuTitles.contains("menu:refresh")) {
                toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true)
                menuTitles.remove("menu:refresh")
            } else {
                toolbar.setMenuItemVisible(R.id.sub_menu_refresh, false)
            }
            // Share stays visible whenever a list is given, even if nothing remains in it after
            // the removals.
            toolbar.setMenuItemVisible(R.id.sub_menu_share, true)
            shareProvider.setMenuItems(menuTitles)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the toolbar also gives up its layout space; the callback is
     * sent whether or not a toolbar exists.
     */
    override fun setOptionFlag(visible: Boolean, callback: CallbackMessage) {
        if (toolbar != null) {
            toolbar.visibility = if (visible) View.VISIBLE else View.GONE
        }
        dispatchCallback(callback)
    }

    override fun onCallbackProgress(callbackMsg: CallbackMessage?) {
    }

    /**
     * Reports the status-bar height under the key height; a null message is neither filled nor
     * dispatched.
     */
    override fun onCallbackFinish(callbackMsg: CallbackMessage?) {
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
        if (callbackMsg != null) {
            callbackMsg.put("height", statusBarHeight)
            dispatchCallback(callbackMsg)
        }
    }

    override fun bridgeCallback(s: String?, callback: CallbackMessage?) {
    }

    /**
     * Forwards a named event and its raw argument string to EventTracker; a null name is dropped.
     */
    override fun bridgeWithArgs(s: String?, args: String?) {
        s?.let { EventTracker.logEvent(context, it, args) }
    }

    /**
     * Maps mode to a window change: "1" sets the fullscreen flag, "2" sets the visible flag, "3"
     * and "4" call setStatusBarDark with false and true. Any other value, including null, answers
     * -1 with an error message. Here the result code is put into the message body under the key
     * code rather than set through its code property.
     */
    override fun bridgeScreenModeCallback(mode: String?, clWebViewCallbackMsg: CallbackMessage) {
        val activity = fragment.activity
        // Without an activity the message is returned untouched, so the page still gets an answer.
        if (activity == null) {
            dispatchCallback(clWebViewCallbackMsg)
            return
        }
        when (mode) {
            "1" -> {
                // Assigning the flags replaces any previous systemUiVisibility value instead of
                // combining with it.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                clWebViewCallbackMsg.message = "ok"
                clWebViewCallbackMsg.put("code", 1)
            }
            "2" -> {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                clWebViewCallbackMsg.message = "ok"
                clWebViewCallbackMsg.put("code", 1)
            }
            "3" -> {
                StatusBarUtils.setStatusBarDark(activity, false)
                clWebViewCallbackMsg.message = "ok"
                clWebViewCallbackMsg.put("code", 1)
            }
            "4" -> {
                StatusBarUtils.setStatusBarDark(activity, true)
                clWebViewCallbackMsg.message = "ok"
                clWebViewCallbackMsg.put("code", 1)
            }
            else -> {
                clWebViewCallbackMsg.message = "无法识别的类型"
                clWebViewCallbackMsg.put("code", -1)
            }
        }
        // Recognised and unrecognised modes both reach this single dispatch.
        dispatchCallback(clWebViewCallbackMsg)
    }

    override fun bridgeCallbackC(s: String?, callbackMsg: CallbackMessage?) {
    }

    /**
     * Opens the url in a new browser screen and answers code 1 at once, without waiting for that
     * screen.
     */
    override fun bridgeOpenUrlCallback(url: String, callback: CallbackMessage) {
        CommonBrowserActivity.open(context, url, shareTitle)
        callback.setCode(1)
        dispatchCallback(callback)
    }

    override fun bridgeCallbackE(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeCallbackF(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeCallbackG(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeCallbackH(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeCallbackI(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeCallbackJ(s: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeArgsCallbackB(s: String?, s1: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeWithArgsCallback(s: String?, s1: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeArgsCallbackC(s: String?, s1: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeArgsCallbackD(s: String?, s1: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridge4ArgsCallbackB(s: String?, s1: String?, s2: String?, s3: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridge4ArgsCallbackC(s: String?, s1: String?, s2: String?, s3: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeWith4ArgsCallback(s: String?, s1: String?, s2: String?, s3: String?, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeWith2IntsCallback(i: Int, i1: Int, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeWithIntCallback(i: Int, callbackMsg: CallbackMessage?) {
    }

    override fun bridgeShareCallback(title: String?, desc: String?, link: String?, img: String?, typeId: String?, backType: String?,
                                     mobileUrl: Boolean?, callbackMsg: CallbackMessage?) {
    }

    override fun setOptionFlagB(b: Boolean, callbackMsg: CallbackMessage?) {
    }

    override fun onCallback(callbackMsg: CallbackMessage?) {
    }

    /**
     * Stores the share data and script result on shareProvider, then picks the route: a null or
     * blank jsResult type opens the general share flow, and the five known type strings go
     * straight to one channel. For example, type "qq" calls shareTo(TYPE_QQ), while an unknown
     * type such as "mail" shares nothing. No callback is dispatched here.
     */
    override fun onCallbackWithResult(callbackMsg: CallbackMessage?, jsResult: JsResult?) {
        shareProvider.setShareInfo(callbackMsg)
        shareProvider.setHybridData(jsResult)
        val type = jsResult?.type
        if (type.isNullOrBlank()) {
            // The provider is handed to the helper only on this path, before share is called.
            shareHelper.setShareProvider(shareProvider)
            shareHelper.share()
        } else {
            when (type) {
                "sina" -> {
                    shareHelper.shareTo(ShareChannel.TYPE_SINA)
                }
                "clMessage" -> {
                    shareHelper.shareTo(ShareChannel.TYPE_CHEYOU)
                }
                "qq" -> {
                    shareHelper.shareTo(ShareChannel.TYPE_QQ)
                }
                "wxMessage" -> {
                    shareHelper.shareTo(ShareChannel.TYPE_WEIXIN)
                }
                "sms" -> {
                    shareHelper.shareTo(ShareChannel.TYPE_SMS)
                }
            }
        }
    }

    /**
     * Single exit for results to the page: WebView calls must run on the main thread, so off-main
     * callers post to the main handler and the message is delivered after this method returns.
     * Null messages are passed through unchanged.
     */
    private fun dispatchCallback(callbackMsg: CallbackMessage?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            browser.callJsCallback(callbackMsg)
        } else {
            getHandler().post(Runnable { browser.callJsCallback(callbackMsg) })
        }
    }

    /**
     * Lifecycle events are forwarded as-is; without a listener they are dropped.
     */
    override fun onPageFinished(webView: WebView, url: String) {
        pageListener?.onPageFinished(webView, url)
    }

    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        pageListener?.onPageStarted(webView, url, favicon)
    }

    /**
     * URL changes are reported through onTitle, passing the url as the title.
     */
    override fun onUrlChanged(webView: WebView, url: String?) {
        pageListener?.onTitle(url)
    }

    override fun onProgressChanged(webView: WebView, progress: Int) {
        pageListener?.onProgress(webView, progress)
    }

    /**
     * The third argument is false, so the answer is not retained and later requests from the same
     * origin are asked again.
     */
    override fun onGeolocationPermission(origin: String?, callback: GeolocationPermissions.Callback) {
        // Only the app's own pages get the location.
        callback.invoke(origin, origin != null && UrlUtils.isOwnHost(Uri.parse(origin)), false)
    }

    /**
     * Only the failing URL is forwarded; errorCode and description are dropped.
     */
    override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String) {
        pageListener?.onLoadResource(webView, failingUrl)
    }

    /**
     * The listener receives the SslErrorHandler and decides the outcome.
     */
    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
        pageListener?.onSslError(webView, handler, error)
    }

    override fun onUriOpened(uri: Uri?) {
    }

    /**
     * Download URIs are passed to the listener's onOpenUri.
     */
    override fun appendDownloadUri(uri: Uri) {
        pageListener?.onOpenUri(uri)
    }

    /**
     * A non-null key becomes the toolbar's middle title; a null key or missing toolbar leaves the
     * title as it is.
     */
    override fun onCustomScheme(key: String?) {
        if (key != null) {
            if (toolbar != null) {
                toolbar.setMiddleTitle(key)
            }
        }
    }

    /**
     * Turns web-page media requests into runtime permissions: video capture needs CAMERA and audio
     * capture needs RECORD_AUDIO. Other resource types add nothing, so a request for only those is
     * granted straight away. For example, [VIDEO_CAPTURE, AUDIO_CAPTURE] asks for both permissions
     * in one request.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        // Runtime permissions exist only from Android M, and this branch is the only place the
        // request is answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val resources = request.resources
            val permissions = ArrayList<String>()
            for (pr in resources) {
                if (pr == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                    permissions.add(Manifest.permission.CAMERA)
                } else if (pr == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                    permissions.add(Manifest.permission.RECORD_AUDIO)
                }
            }
            if (permissions.isNotEmpty()) {
                PermissionHelper.request(context, permissions.toTypedArray(), object : PermissionStateListener {
                    override fun onGranted(list: List<PermissionItem>) {
                        // On grant, all originally requested resources are granted, including any
                        // that needed no permission.
                        request.grant(resources)
                    }

                    override fun onDenied(list: List<PermissionItem>) {
                        request.deny()
                    }

                    override fun onDeniedForever(list: List<PermissionItem>) {
                        request.deny()
                    }

                    override fun onComplete() {
                    }
                })
            } else {
                request.grant(request.resources)
            }
        }
    }

    /**
     * Delegates to the listener's shouldInterceptUrl; returns null when no listener is set.
     */
    override fun shouldOverrideUrl(webView: WebView, url: String): WebResourceResponse? {
        return pageListener?.shouldInterceptUrl(webView, url)
    }

    /**
     * The full request is passed on, so the listener sees its headers and method as well as the
     * URL.
     */
    override fun shouldInterceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse? {
        return pageListener?.shouldInterceptRequest(webView, request)
    }

    /**
     * Returning false declines file chooser requests, and filePathCallback is not kept.
     */
    override fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        return false
    }

    /**
     * Rewrites go to the listener's shouldOverrideUrl with origin passed along.
     */
    override fun rewriteUrl(webView: WebView, url: String, origin: Boolean): String? {
        return pageListener?.shouldOverrideUrl(webView, url, origin)
    }

    /**
     * Implemented by the screen hosting the web view; each method receives one forwarded page
     * event, and the three URL hooks may return null.
     */
    interface PageEventListener {

        fun onPageFinished(view: WebView, title: String)

        fun onPageStarted(view: WebView, title: String?, favicon: Bitmap?)

        fun onTitle(title: String?)

        fun onProgress(web: WebView, progress: Int)

        fun onSslError(view: WebView, handler: SslErrorHandler, error: SslError)

        fun onLoadResource(web: WebView, url: String)

        fun onOpenUri(uri: Uri)

        /**
         * Called from rewriteUrl, not from the bridge's own shouldOverrideUrl.
         */
        fun shouldOverrideUrl(view: WebView, url: String, origin: Boolean): String?

        fun shouldInterceptUrl(view: WebView, url: String): WebResourceResponse?

        fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse?
    }
}
