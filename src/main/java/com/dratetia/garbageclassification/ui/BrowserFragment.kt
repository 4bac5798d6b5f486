/*
 * Shows one web page in a WebView, set up from fragment arguments. onCreateView builds everything
 * once: initViews finds the views, initData reads the url and options and wires cookies, sharing
 * and the BrowserBridge listener, and initToolbar sets up the toolbar and starts the load. Page
 * events come back through the PageEventListener callbacks, which move the progress bar, send
 * non-web links to interceptUrl and inject scripts after each load. For jumpType 2, loadForDns
 * first fetches a host-to-IP table, and shouldInterceptUrl then fetches matching http(s) resources
 * itself through OkHttp. Share results go back to the page's JavaScript through runCallback.
 */
package com.dratetia.garbageclassification.ui

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import com.dratetia.clshare.sdk.ShareChannel
import com.dratetia.clshare.core.ShareController
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.api.HostApi
import com.dratetia.garbageclassification.app.CustomApplication
import com.dratetia.garbageclassification.browser.BrowserBridge
import com.dratetia.garbageclassification.browser.BrowserBridge.PageEventListener
import com.dratetia.garbageclassification.model.DnsHostModel
import com.dratetia.garbageclassification.permission.ImageSaver
import com.dratetia.garbageclassification.permission.UriHandler
import com.dratetia.garbageclassification.permission.UrlUtils
import com.dratetia.garbageclassification.share.ShareHelper
import com.dratetia.garbageclassification.share.ShareMenuProvider
import com.dratetia.garbageclassification.ui.widget.SimpleDialog
import com.dratetia.libraries.clui.tips.ToastUtil
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.clwebview.CallbackMessage
import com.dratetia.support.config.CLProperties
import com.dratetia.support.network.CacheManager
import com.dratetia.support.util.common.NetworkUtils
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Random
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrowserFragment : BaseFragment(), PageEventListener {

    private lateinit var browser: CLWebView
    private lateinit var contentView: View
    private lateinit var errorLayout: ViewGroup
    private lateinit var reloadTextView: TextView
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var closeView: View
    private lateinit var shareProvider: ShareMenuProvider
    private lateinit var shareHelper: ShareHelper
    private lateinit var browserEvent: BrowserBridge
    private var toolbar: ClToolbar? = null
    /**
     * Set from the "jumpType" argument. 1 makes the navigation button also start MainActivity with
     * CLEAR_TOP. 2 sends loading through the DNS table. Any other value loads the url directly.
     */
    private var jumpType = 0
    /**
     * Script URL that injectScript adds to each page. interceptUrl also passes it on when a URL
     * carrying cl_storage_tmp_value is moved to a new activity.
     */
    private var javaScript: String? = null
    private var analyticsJavaScript: String? = null
    private var title: String? = null
    private var url = ""
    private var loadingBarEnabled = true
    /**
     * Set by onPageFinished and cleared by onPageStarted, so onResume signals pageDidAppear only
     * for a page that has finished loading.
     */
    private var pageFinished = false
    /**
     * URL prefixes read from the "schema_black_list" property. A non-http(s) URL that starts with
     * any of them is dropped by interceptUrl.
     */
    private val blackList = mutableListOf<String>()
    /**
     * Maps a host name to one chosen IP and its sslStrip flag. loadForDns fills it and
     * shouldInterceptUrl reads it. A later entry with the same host replaces the earlier one.
     */
    private val dnsHosts = mutableMapOf<String, DnsHostModel>()
    /**
     * Main-looper handler. It runs JS callbacks posted from other threads and is handed to
     * ImageSaver when an image is saved.
     */
    private val handler by lazy { MainHandlerFactory.createMainHandler() }
    /**
     * Built on the first request that shouldInterceptUrl serves itself, and reused as the base for
     * each per-request client.
     */
    private val customDnsOkHttpClient by lazy { TrustAllClientFactory.createTrustAllClient() }

    companion object {
        fun newInstance(args: Bundle): BrowserFragment {
            return BrowserFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Sets up the progress bar, toolbar, context menu and downloads, then starts the first load.
     * It runs at the end of initData, after browser, url and the share objects exist.
     */
    private fun initToolbar() {
        val progressBack = ResourcesCompat.getColor(resources, R.color.cl_green, null)
        val progress = ClipDrawable(ColorDrawable(progressBack), Gravity.START, ClipDrawable.HORIZONTAL)
        val layerDrawable = LayerDrawable(arrayOf<Drawable>(progress))
        // The progress layer is a horizontal ClipDrawable under android.R.id.progress, so the bar
        // shows progress by clipping the green colour. It starts at 5 of 100 so a sliver shows
        // before onProgress first reports.
        layerDrawable.setId(0, android.R.id.progress)
        loadingProgressBar.progressDrawable = layerDrawable
        loadingProgressBar.max = 100
        loadingProgressBar.progress = 5
        loadingProgressBar.visibility = if (loadingBarEnabled) View.VISIBLE else View.GONE

        toolbar?.inflateMenu(R.menu.common_browser_menu)
        toolbar?.setMenuItemVisible(R.id.menu_browser_more, false)
        closeView = LayoutInflater.from(context).inflate(R.layout.layout_toolbar_close, null)
        toolbar?.addToolbarView(closeView, Gravity.START)
        // The close view finishes the activity at once, while the navigation button steps back
        // through history first.
        closeView.setOnClickListener { activity?.finish() }
        toolbar?.setNavigationOnClickListener {
            // With jumpType 1, MainActivity is brought forward, and goBack still runs afterwards.
            if (jumpType == 1) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                requireContext().startActivity(intent)
            }
            goBack()
        }
        toolbar?.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.sub_menu_open_with_browser -> {
                    // Uses the start url field, not the page currently shown.
                    val buildUri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, buildUri)
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show()
                    }
                }
                R.id.sub_menu_refresh -> browser.reload()
                R.id.sub_menu_share -> browser.share()
            }
            true
        }
        if (!title.isNullOrBlank()) {
            toolbar?.setMiddleTitle(title)
        }
        registerForContextMenu(browser)
        browser.settings.useWideViewPort = true
        browser.settings.loadWithOverviewMode = true
        // Any download the page triggers goes to ImageSaver.downloadImage. A blank
        // Content-Disposition is shown as a generic hint in the toast.
        browser.setDownloadListener { downloadUrl, _, contentDisposition, _, _ ->
            val hint = if (contentDisposition.isNullOrBlank()) {
                "来自网页内容"
            } else contentDisposition
            ToastUtil.showCustomToast(context, "开始下载$hint", R.layout.widget_toast_dialog_view, R.id.tips_text)
            ImageSaver.downloadImage(context, downloadUrl, contentDisposition)
        }
        // jumpType 2 must have the DNS table before the first page loads, so shouldInterceptUrl
        // can match its hosts. Other types load right away.
        if (jumpType != 2) {
            openUrl(url)
        } else {
            loadForDns()
        }
    }

    /**
     * Fetches the host table through CacheManager's HostApi. On any response, while the fragment
     * is still valid, it loads url even if the body is null or malformed. A failed request only
     * shows a toast and loads nothing.
     */
    private fun loadForDns() {
        val apiService = CacheManager.get(HostApi::class.java)
        apiService.host.enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                if (isFragmentValid()) {
                    Toast.makeText(context, "请求失败请重试", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (!isFragmentValid()) return
                val hostObj = response.body()
                if (hostObj != null) {
                    try {
                        val data = hostObj.getAsJsonArray("data")
                        val random = Random()
                        data?.forEach {
                            val jsonObject = it.asJsonObject
                            // A missing field gives an empty host, sslStrip 0, or no IP list.
                            val host = if (jsonObject.has("host")) jsonObject["host"].asString else ""
                            val sslStrip = if (jsonObject.has("sslstrip")) jsonObject["sslstrip"].asInt else 0
                            val array = if (jsonObject.has("ip")) jsonObject.getAsJsonArray("ip") else null
                            dnsHosts[host] = DnsHostModel().apply {
                                this.sslStrip = sslStrip
                                // One IP is picked at random per host and kept for the fragment's
                                // lifetime. With three IPs, nextInt(3) gives index 0, 1 or 2. An
                                // empty ip array makes nextInt throw, so the catch ends parsing
                                // there.
                                ip = array?.run { get(random.nextInt(array.size())).asString }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                openUrl(url)
            }
        })
    }

    /**
     * Reads the arguments and finishes the activity when url is blank or when interceptUrl takes
     * over the start url. It needs browser and toolbar, so it must run after initViews.
     */
    private fun initData() {
        arguments?.run {
            jumpType = getInt("jumpType", 0)
            javaScript = getString("javaScript")
            analyticsJavaScript = getString("analyticsJavaScript")
            loadingBarEnabled = getBoolean("enableLoadingBar", true)
            title = getString("title")
            url = getString("url", "").trim()
        }
        if (url.isBlank()) {
            activity?.finish()
            return
        }
        if (url.startsWith("www.")) {
            url = "http://$url"
        }
        val s = CLProperties.getTSSProperty().getProperty("schema_black_list")
        // A missing property or "0" means no blacklist. Otherwise the value is split on commas, so
        // "x:,y:" gives the prefixes "x:" and "y:".
        if (s != null && "0" != s) {
            blackList.addAll(s.split(",").toTypedArray())
        }
        // With checkTmp false, a start url carrying cl_storage_tmp_value loads here instead of
        // opening yet another activity.
        if (interceptUrl(url, true, false)) {
            activity?.finish()
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(browser, true)
        }
        shareProvider = ShareMenuProvider(null, title, url, url)
        shareHelper = ShareHelper(requireActivity())
        shareHelper.setShareProvider(shareProvider)
        // Share results go back to the page. A failure sets code -1 and a cancel sets -2, each
        // only when getShareInfo returns a message. A success sends the share info unchanged.
        shareHelper.setShareListener(object : ShareController.ShareListener {
            override fun onShareStart(channel: ShareChannel) {
                if (channel != ShareChannel.TYPE_CHEYOU) {
                    ToastUtil.showToast(context, "准备分享...")
                }
            }

            override fun onShareFailed(channel: ShareChannel) {
                ToastUtil.showToast(context, "分享失败")
                val cb = shareProvider.getShareInfo()
                if (cb != null) {
                    cb.setCode(-1)
                    runCallback(cb)
                }
            }

            override fun onShareCancel(channel: ShareChannel) {
                val cb = shareProvider.getShareInfo()
                if (cb != null) {
                    cb.setCode(-2)
                    runCallback(cb)
                }
            }

            override fun onShareSuccess(channel: ShareChannel) {
                ToastUtil.showToast(context, "分享成功")
                runCallback(shareProvider.getShareInfo())
            }
        })
        // Events from browser go to the bridge, which has this fragment as its page listener.
        browserEvent = BrowserBridge(this, browser, toolbar, shareProvider, shareHelper)
        browserEvent.setPageListener(this)
        browser.setEventListener(browserEvent)
        initToolbar()
    }

    /**
     * Decides whether url is handled outside this WebView. It returns false only for plain http(s)
     * URLs without the special query parameters, and true when the URL was taken over or dropped.
     * The checks run in this order: script parameter, temporary-storage parameter, http(s)
     * pass-through, blacklist, UriHandler, then an external ACTION_VIEW.
     */
    private fun interceptUrl(url: String, closeOnOpen: Boolean, checkTmp: Boolean): Boolean {
        val uri = url.toUri()
        val host = uri.host
        val path = uri.path
        // getQueryParameter throws on opaque URIs such as "mailto:x", hence the isHierarchical
        // guard.
        val cl_in_jsurl = if (uri.isHierarchical) uri.getQueryParameter("cl_in_jsurl") else null
        // Only the app's own hosts may name a script to inject.
        if (!TextUtils.isEmpty(cl_in_jsurl) && UrlUtils.isOwnHost(cl_in_jsurl!!.toUri())) {
            // The url is reopened in a new CommonBrowserActivity without cl_in_jsurl, with the
            // script URL as its javaScript argument. True is returned even if stripping the
            // parameter leaves an empty string and nothing opens.
            val temp = UrlUtils.removeQueryParam(url, "cl_in_jsurl")
            if (!TextUtils.isEmpty(temp)) {
                val bundle = Bundle()
                bundle.putString("javaScript", cl_in_jsurl)
                val intent = Intent(context, CommonBrowserActivity::class.java)
                intent.putExtra("url", temp)
                intent.putExtras(bundle)
                context?.startActivity(intent)
                if (closeOnOpen) closeWithTransition()
            }
            return true
        }
        val storageTmpValue = if (uri.isHierarchical) uri.getQueryParameter("cl_storage_tmp_value") else null
        // Only page navigations (checkTmp true) move a URL carrying cl_storage_tmp_value into a
        // new activity, and the current javaScript goes with it.
        if (checkTmp && !TextUtils.isEmpty(storageTmpValue)) {
            val bundle = Bundle()
            if (!javaScript.isNullOrBlank()) bundle.putString("javaScript", javaScript)
            val intent = Intent(context, CommonBrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            if (closeOnOpen) closeWithTransition()
            return true
        }
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        // A blacklisted prefix stops the navigation without opening anything.
        for (item in blackList) {
            if (url.startsWith(item)) {
                return true
            }
        }
        if (UriHandler.handleUri(activity, uri)) {
            if (closeOnOpen) closeWithTransition()
            return true
        }
        // The last resort hands the URI to any app through ACTION_VIEW. With closeOnOpen false it
        // returns at once; with true, the activity is finished below. If no app accepts the URI,
        // the exception is swallowed and navigation still stops.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            if (!closeOnOpen) return true
        } catch (ignore: Exception) {
            return true
        }
        activity?.finish()
        return true
    }

    private fun openUrl(url: String) {
        // Adds UrlUtils' parameters, then loads the result. When offline, the error page gets that
        // same URL as its retry target.
        val urlWithParam = UrlUtils.appendParams(context, url)
        if (!NetworkUtils.isConnected(context)) {
            showErrorPage(urlWithParam)
        } else {
            browser.loadUrl(urlWithParam)
        }
    }

    /**
     * Blanks the WebView behind the error layout. Reload retries the given url without checking
     * connectivity again. onPageStarted hides the layout on the next load.
     */
    private fun showErrorPage(url: String) {
        errorLayout.visibility = View.VISIBLE
        browser.removeAllViews()
        browser.loadUrl("about:blank")
        reloadTextView.setOnClickListener {
            browser.loadUrl(url)
        }
    }

    /**
     * Sends a share result to the page's JavaScript callback. Calls from other threads are posted
     * to the main handler, because WebView must be used on the UI thread. A null message is
     * ignored.
     */
    private fun runCallback(cb: CallbackMessage?) {
        if (cb != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                browser.callJsCallback(cb)
            } else {
                handler.post { browser.callJsCallback(cb) }
            }
        }
    }

    /**
     * Adds the save option only when the long-pressed item is an image. hitTestResult.extra holds
     * its URL, which may be a data: URL. Returning false lets normal menu handling go on.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val result = browser.hitTestResult
        val url = result.extra
        if (result.type == WebView.HitTestResult.IMAGE_TYPE ||
            result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
        ) {
            menu.add(0, 1, 0, "保存到手机")
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        if (URLUtil.isDataUrl(url) || URLUtil.isValidUrl(url)) {
                            ImageSaver.saveImage(v.context, url, WeakReference(handler))
                        } else {
                            Toast.makeText(v.context, "错误的图片地址", Toast.LENGTH_LONG).show()
                        }
                        return false
                    }
                })
        }
    }

    private fun initViews() {
        browser = contentView.findViewById(R.id.WebEngine)
        errorLayout = contentView.findViewById(R.id.error_layout)
        reloadTextView = contentView.findViewById(R.id.error_reload_btn)
        loadingProgressBar = contentView.findViewById(R.id.loading_bar)
        // The host activity must be a BaseActivity, or this cast throws.
        toolbar = (requireActivity() as BaseActivity).getToolbar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated and set up only on the first onCreateView, so the WebView and its
        // page survive view recreation.
        if (!::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.fragment_common_browser, container, false)
            initViews()
            initData()

        }
        return contentView
    }

    private fun goBack() {
        if (browser.canGoBack()) {
            browser.goBack()
        } else {
            activity?.finish()
        }
    }

    private fun closeWithTransition() {
        activity?.run {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Returns true after stepping back in history. It returns false when there is no history,
     * leaving the back press to the caller.
     */
    fun goBackIfPossible(): Boolean {
        return if (browser.canGoBack()) {
            goBack()
            true
        } else {
            false
        }
    }

    override fun onOpenUri(uri: Uri) {
        val host = uri.host
        val path = uri.lastPathSegment
        val fragment = uri.fragment
    }

    override fun onProgress(view: WebView, progress: Int) {
        if (loadingBarEnabled) {
            // Progress is clamped to at least 5, so 2 shows as 5. The bar hides once progress
            // reaches 99.
            loadingProgressBar.progress = if (progress >= 5) progress else 5
            loadingProgressBar.visibility = if (progress < 99) View.VISIBLE else View.GONE
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        this.pageFinished = false
        errorLayout.visibility = View.GONE
    }

    /**
     * Serves a request itself only for jumpType 2 and an http or https URL whose host is in
     * dnsHosts. Returning null lets WebView load the request normally. The OkHttp call blocks, and
     * any exception, including a host with a null IP, falls back to null.
     */
    override fun shouldInterceptUrl(view: WebView, url: String): WebResourceResponse? {
        if (jumpType != 2) return null
        val uri = url.toUri()
        val scheme = uri.scheme
        val host = uri.host
        if (scheme == null ||
            !("http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)) ||
            host == null || !dnsHosts.containsKey(host)
        ) {
            return null
        }
        // Fetch the resource straight from the resolved IP, keeping the original host in the Host header
        return try {
            val dnsHostModel = dnsHosts[host]
            // Only the host is replaced by the chosen IP; path and query stay. With sslStrip 1 the
            // scheme also becomes http and a "Strip: 1" header is added.
            val replaceHost = HttpUrl.get(url).newBuilder().host(dnsHostModel!!.ip!!)
            if (dnsHostModel.sslStrip == 1) {
                replaceHost.scheme("http")
            }

            // The connection targets an IP, so each client checks the certificate against the
            // original host name instead.
            val client = customDnsOkHttpClient.newBuilder()
                .hostnameVerifier { _, session -> AllowAllHostnameVerifier.verify(host, session) }
                .build()
            val response = client.newCall(
                Request.Builder()
                    .apply {
                        url(replaceHost.build())
                        addHeader("Host", host)
                        if (dnsHostModel.sslStrip == 1) {
                            addHeader("Strip", "1")
                        }
                    }
                    .build()
            ).execute()
            // Without a Content-Type the body is served as text/html in UTF-8, and a type without
            // a charset also gets UTF-8. A response with no body yields null.
            response.body()?.run {
                val mediaType = contentType()
                var mime = "text/html"
                var charset = "UTF-8"
                if (mediaType != null) {
                    mime = mediaType.type() + "/" + mediaType.subtype()
                    charset = (mediaType.charset(null) ?: Charset.forName("UTF-8")).displayName()
                }
                WebResourceResponse(mime, charset, byteStream())
            }
        } catch (e: Exception) {
            null
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Entry point for API 21 and above; it passes only the URL string to shouldInterceptUrl.
        return shouldInterceptUrl(view, url)
    }

    override fun shouldOverrideUrl(view: WebView, url: String, origin: Boolean): String? {
        // Returns null when interceptUrl took the URL, otherwise the URL with UrlUtils'
        // parameters. When origin is set, interceptUrl does not close the activity.
        return if (interceptUrl(url, !origin, true)) {
            null
        } else
            UrlUtils.appendParams(context, url)
    }

    /**
     * Injects both scripts after each load and shows the close view once there is history.
     * pageDidAppear is sent only when the WebView is on screen.
     */
    override fun onPageFinished(view: WebView, url: String) {
        this.pageFinished = true
        injectScript()
        injectAnalyticsScript()
        if (browser.canGoBack()) {
            closeView.visibility = View.VISIBLE
        }
        if (isBrowserVisible()) {
            browser.pageDidAppear()
        }
    }

    override fun onLoadResource(view: WebView, url: String) {
        showErrorPage(url)
    }

    override fun onTitle(title: String?) {
        // The page title is shown only when no title argument was given.
        if (this.title.isNullOrBlank()) {
            toolbar?.setMiddleTitle(title)
        }
        injectScript()
    }

    override fun onSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Asks how to handle a certificate error, and closing finishes the activity. When
        // getBuildMode() is false, continuing opens the start url in an external browser and
        // finishes this activity.
        val dialog = SimpleDialog.Builder().setMessage("当前网站证书不可信，是否要继续访问？")
            .setGravity(Gravity.CENTER)
            .setTextSize(16f)
            .setPositiveText("继续访问")
            .setNegativeText("关闭网页")
            .setButtonBackground(R.drawable.selector_rounded_red_btn_3)
            .build()
        dialog.setPositiveClickListener { _, _ ->
            if (!CustomApplication.getBuildMode()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show()
                }
                activity?.finish()
            } else {
                handler.proceed()
            }
        }
        dialog.setNegativeClickListener { _, _ -> activity?.finish() }
        dialog.show(childFragmentManager)
    }

    private fun injectScript() {
        // Adds a script tag unless an element with id __cl__scripttemp already exists, so calls
        // from onTitle and onPageFinished add it once per page. JSONObject.quote turns the URL
        // into a valid JS string literal.
        if (!javaScript.isNullOrBlank()) {
            val jsStr =
                "{if(!document.getElementById('__cl__scripttemp')){var script = document.createElement('script');script.type = 'text/javascript';script.src = ${JSONObject.quote(javaScript)};script.id = '__cl__scripttemp';document.getElementsByTagName('head').item(0).appendChild(script); }};"
            CLWebView.evaluateJs(browser, jsStr)
        }
    }

    private fun injectAnalyticsScript() {
        if (!analyticsJavaScript.isNullOrBlank()) {
            // Guarded by a window global instead of an element id, so the script is also added
            // once per page.
            val jsStr =
                "{if('undefined' == typeof(window.__CL__analy_scriptTemp)){window.__CL__analy_scriptTemp = 'temp';var script = document.createElement('script');script.type = 'text/javascript';script.src = '$analyticsJavaScript';document.getElementsByTagName('head').item(0).appendChild(script); }};"
            CLWebView.evaluateJs(browser, jsStr)
        }
    }

    private fun isBrowserVisible(): Boolean {
        val rect = Rect()
        // getGlobalVisibleRect returns false when no part of the WebView is on screen.
        return browser.getGlobalVisibleRect(rect)
    }

    override fun onResume() {
        super.onResume()
        // Resuming signals pageDidAppear again only for a finished, visible page. onPause always
        // signals pageDidDisappear once the WebView exists.
        if (::browser.isInitialized && pageFinished && isBrowserVisible()) {
            browser.pageDidAppear()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::browser.isInitialized) {
            browser.pageDidDisappear()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::browser.isInitialized) {
            // The WebView is removed from its parent before it is blanked, cleared and destroyed,
            // so the destroyed view no longer sits in the hierarchy.
            if (browser.parent != null) {
                (browser.parent as ViewGroup).removeView(browser)
            }
            browser.loadUrl("about:blank")
            browser.clearHistory()
            browser.clearCache(true)
            browser.destroy()
        }
    }
}
