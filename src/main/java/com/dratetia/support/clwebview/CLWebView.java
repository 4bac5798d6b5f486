/*
 * Extends WebView with this app's setup. init applies the JavaScript, storage, geolocation and
 * mixed-content settings, installs its own WebViewClient and WebChromeClient, and seeds cookies.
 * loadUrl rewrites http and https addresses, switching the user agent and appending query
 * parameters, before handing them to WebView. Login state and device details go from syncCookies
 * through buildCookies into both the client and WebParams. Native code reaches the page only by
 * evaluating script on the main thread: callJsCallback answers a named page callback, the appear
 * and disappear methods fire optional page hooks, and injectJsBridge defines a page object that
 * reports init and share data back through prompt().
 */
package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratetia.support.utils.helper.AppInfo;
import com.dratetia.support.utils.log.Logger;
import com.dratetia.support.utils.helper.UuidFactory;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The setter overrides do nothing, so callers cannot replace the two clients and reach page events
 * only through setEventListener, which passes one WebEventListener to both clients.
 */
public class CLWebView extends WebView {

    /**
     * 车轮WebView事件管理器，包括onPageStart，onPageFinished，callback等回调事件，
     * 包括回调JS字段名称等
     */
    public interface WebEventListener {
        /**
         * 页面开始加载
         *
         * @param url: firstLoad url
         */
        void onPageStarted(WebView view, String url, Bitmap icon);
        /**
         * 页面加载完成
         *
         * @param url: firstLoad url
         */
        void onPageFinished(WebView view, String url);
        /**
         * loading进度条
         */
        void onProgressChanged(WebView view, int newProgress);

        /**
         * 内嵌浏览器Callback to Client 回调
         *
         * @param message
         */
        void onCallback(final CallbackMessage message);

        /**
         * 请求权限回调
         *
         * @param request
         */
        void onPermissionRequest(PermissionRequest request);

        /**
         * 请求定位回调
         *
         * @param origin
         * @param callback
         */
        void onGeolocationPermission(String origin, GeolocationPermissions.Callback callback);

        /**
         * 显示上传图片选择器回调
         *
         * @param webView
         * @param filePathCallback
         * @param fileChooserParams
         * @return
         */
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        /**
         * The CallbackMessage arguments carry the callbackId that callJsCallback uses to answer
         * the page, so an implementation can reply later by passing the same message back.
         */
        void bridgeCallback(String bridgeName, final CallbackMessage message);
        void bridgeWithArgs(String bridgeName, String arg);
        void bridgeWithArgsCallback(String bridgeName, String args, final CallbackMessage message);
        void bridgeWith3ArgsCallback(String bridgeName, String arg, String b, final CallbackMessage message);
        void bridgeWith4ArgsCallback(String bridgeName, String arg, String b, String c, final CallbackMessage message);
        void bridgeShareCallback(String bridgeName, String arg, String b, String c,
                                 String channel, String customize, Boolean isShare, final CallbackMessage message);
        void setOptionFlag(boolean isOptionItem, final CallbackMessage message);
        void setPermissionsState(boolean visible, List<String> menuTitles, boolean hideShare, boolean finishWhenNavigation);
        void bridgeWithIntCallback(int value, final CallbackMessage message);
        void bridgeWith2IntsCallback(int first, int second, final CallbackMessage message);

        void bridgeScreenModeCallback(String mode, final CallbackMessage message);
        void bridgeArgsCallbackB(String bridgeName, String a, final CallbackMessage message);
        void bridge4ArgsCallbackB(String bridgeName, String a, String b, String c, final CallbackMessage message);
        void setOptionFlagB(boolean isOptionItem, final CallbackMessage message);

        void bridgeCallbackC(String bridgeName, final CallbackMessage message);
        void bridgeArgsCallbackC(String bridgeName, String a, final CallbackMessage message);
        void bridge4ArgsCallbackC(String bridgeName, String a, String b, String c, final CallbackMessage message);
        void bridgeOpenUrlCallback(String url, final CallbackMessage message);
        void bridgeArgsCallbackD(String bridgeName, String a, final CallbackMessage message);
        void bridgeCallbackE(String bridgeName, final CallbackMessage message);
        void bridgeCallbackF(String bridgeName, final CallbackMessage message);
        void bridgeCallbackG(String bridgeName, final CallbackMessage message);
        void bridgeCallbackH(String bridgeName, final CallbackMessage message);
        void bridgeCallbackI(String bridgeName, final CallbackMessage message);
        void bridgeCallbackJ(String bridgeName, final CallbackMessage message);

        /**
         * The onCallback variants all take the same CallbackMessage, so whichever one answers
         * through callJsCallback marks a non-repeatable message done and makes every later answer
         * a no-op.
         */
        void onCallbackWithResult(final CallbackMessage message, final JsResult result);

        void onCallbackDone(final CallbackMessage message);
        void onCallbackFailed(final CallbackMessage message);
        void onCallbackCancelled(final CallbackMessage message);
        void onCallbackRetry(final CallbackMessage message);
        void onCallbackTimeout(final CallbackMessage message);
        void onCallbackProgress(final CallbackMessage message);
        void onCallbackPending(final CallbackMessage message);
        void onCallbackClosed(final CallbackMessage message);
        void onCallbackReset(final CallbackMessage message);
        void onCallbackNext(final CallbackMessage message);
        void onCallbackSkip(final CallbackMessage message);
        void onCallbackHold(final CallbackMessage message);
        void onCallbackResume(final CallbackMessage message);
        void onCallbackAbort(final CallbackMessage message);
        void onCallbackFinish(final CallbackMessage message);

        /**
         * 重写URL
         *
         * @param view webView
         * @param url
         * @param hasCall
         */
        String rewriteUrl(WebView view, String url, boolean hasCall);

        /**
         * 自定义协议
         *
         * @param url
         */
        void onCustomScheme(String url);
        /**
         * 自定义URI
         *
         * @param url
         */
        void onUriOpened(Uri url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
        WebResourceResponse shouldOverrideUrl(WebView view, String url) ;

        void onUrlChanged(WebView view, String url);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
        void appendDownloadUri(Uri url);

    }

    /**
     * The two clients are created in init and nulled in destroy, so setEventListener called after
     * destroy would dereference a null client.
     */
    private CLWebViewClient webViewClient;
    private WebEventListener eventListener;
    private CLChromeClient chromeClient;
    /**
     * Kept apart from getContext() so destroy can clear it, and applyCookies checks it so cookie
     * syncing after destroy does nothing.
     */
    private Context appContext;

    /**
     * The default user agent is read once in init and never changed, so each applyUserAgent call
     * builds from this base and labels never pile up.
     */
    private String userAgent;

    public CLWebView(Context context) {
        super(context);
        init(context);
    }

    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        appContext = context;
        webViewClient = new CLWebViewClient(context);
        chromeClient = new CLChromeClient();
        initAppNames();
        setVerticalScrollbarOverlay(true);
        WebSettings settings = getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // super is called directly because this class overrides both setters to ignore their
        // argument.
        super.setWebViewClient(webViewClient);
        super.setWebChromeClient(chromeClient);
        this.setDownloadListener(new DownloadHandler(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // Read before any load, so it holds the platform default rather than a labelled string
        // from applyUserAgent.
        userAgent = settings.getUserAgentString();
        // The init pass uses onlyAuth true, so the list carries any stored auth value and the
        // device cookies but no login or acToken cookies.
        applyCookies(true, null, null);
    }

    @Override
    public CLWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public void loadUrl(String url) {
        // Empty or null input is dropped without a load. Non-web schemes, including the
        // javascript: form used by evaluateJs on old platforms, pass through unchanged.
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            applyUserAgent(uri);
            // 追加参数
            String newUrl = appendCustomParams(uri);
            // appendCustomParams returns null when neither parameter is present, and then the
            // original url is loaded as given.
            if (newUrl != null) {
                url = newUrl;
            }
        }
        super.loadUrl(url);
    }

    public void applyUserAgent(Uri uri) {
        if (uri == null) return;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The label is added only when the query has cl_f_ua equal to 1. Any other value, or
            // none, restores the base agent, so the flag must be present on every load that needs
            // it.
            boolean uaFlag = "1".equals(uri.getQueryParameter("cl_f_ua"));
            WebSettings settings = getSettings();
            if (uaFlag) {
                // The label is looked up by package name first, then taken from AppInfo, then a
                // fixed text. For example, label X and version 1.0 give the base agent followed by
                // " X/1.0".
                String label = appNames.get(getContext().getPackageName());
                if (TextUtils.isEmpty(label)) {
                    label = AppInfo.getAppName(getContext());
                    if (TextUtils.isEmpty(label)) {
                        label = "dratetia.com";
                    }
                }
                settings.setUserAgentString(userAgent + " " + label + "/" +  AppInfo.getVersionName(getContext()));
            } else {
                settings.setUserAgentString(userAgent);
            }
        }
    }

    /**
     * Field initializers run after the WebView super constructor returns and before the
     * constructor body, so this map exists when init calls initAppNames.
     */
    private Map<String, String> appNames = new HashMap<>();
    private void initAppNames() {
        appNames.put("cn.eclicks.dratetia", "Dratetia");
        appNames.put("cn.eclicks.wzsearch", "QueryViolations");
        appNames.put("cn.eclicks.chelunwelfare", "DratetiaWelfare");
        appNames.put("cn.eclicks.drivingtest", "DrivingTest");
        appNames.put("cn.eclicks.coach", "DrivingCoach");
        appNames.put("cn.eclicks.newenergycar", "NewEnergyCar");
    }

    /**
     * Returns the cl_storage_tmp_value found on the last http or https loadUrl. It is null if that
     * load lacked the parameter or no such load has happened.
     */
    public String getStorageTmpValue() {
        return storageTmpValue;
    }

    @Override
    public void destroy() {
        // The framework view is destroyed first; then the clients and listener are detached and
        // nulled so they no longer refer to this view's owner.
        super.destroy();
        super.setWebViewClient(null);
        super.setWebChromeClient(null);
        eventListener = null;
        webViewClient = null;
        chromeClient = null;
        appContext = null;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // 不可重写
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // 不可重写
    }

    /**
     * Must be called before destroy, because it forwards to both clients, which destroy sets to
     * null.
     */
    public void setEventListener(WebEventListener eventListener) {
        this.eventListener = eventListener;
        webViewClient.setEventListener(eventListener);
        chromeClient.setEventListener(eventListener);
    }

    /**
     * 同步ac_token，若有变动需手动Set进来
     *
     * @param acToken
     */
    @Deprecated
    public void setAcToken(String acToken) {
        // The "-1" user name makes buildCookies decide login from acToken alone.
        syncCookies("-1", acToken);
    }

    /**
     *  同步登录信息
     *
     * @param userName 用户id或账号
     * @param acToken 车轮登录信息里的acToken
     */
    public void syncCookies(String userName, String acToken) {
        applyCookies(false, userName, acToken);
    }


    /**
     *  同步登录信息
     *
     * @param userName 用户id或账号
     * @param acToken 车轮登录信息里的acToken
     */
    private void applyCookies(boolean onlyAuth, String userName, String acToken) {
        if (appContext != null) {
            // A non-empty value stored under this preference key becomes the auth cookie. Both the
            // client and WebParams receive the same list.
            SharedPreferences pref = appContext.getSharedPreferences("dratetia_auth_cookie_pref", Context.MODE_PRIVATE);
            String token = pref.getString("dratetia_auth_value", null);
            List<HttpCookie> cookies = buildCookies(appContext, onlyAuth, userName, acToken, token);
            webViewClient.setCookies(cookies);
            WebParams.setCookies(this, cookies);
        }
    }

    /**
     *  CallbackToConfig
     *
     * @param message
     */
    public synchronized void callJsCallback(CallbackMessage message) {
        // The id must be non-null and made only of letters, digits, underscore or dollar, because
        // it is spliced into a script function name. An empty id passes the check and yields a
        // call to __MCL_CALLBACK_ itself.
        if (message == null ||
                message.callbackId == null || message.done ||
                !isIdentifierSuffix(message.callbackId)) {
            return;
        }
        String js = message.toJson();
        Logger.log(js);
        // For id abc the script reads __MCL_CALLBACK_abc(json);, where json is the message's
        // toJson output.
        String jsCall = String.format("__MCL_CALLBACK_%s(%s);", message.callbackId, js);
        evaluateJs(this, jsCall);
        // The message is marked done even when evaluateJs dropped the script for running off the
        // main thread, so callers should invoke this on the main thread.
        if (!message.repeatable) {
            message.done = true;
        }
    }

    private static boolean isIdentifierSuffix(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                return false;
            }
        }
        return true;
    }

    /**
     * 给Web页面发送事件：页面已经可见
     */
    public synchronized void pageDidAppear() {
        // The guard means pages that do not define this hook simply ignore the event.
        evaluateJs(this, "if(window.DRATETIA_PAGE_DID_APPEAR) {window.DRATETIA_PAGE_DID_APPEAR();}");
    }

    /**
     * 给Web页面发送事件：页面已经不可见
     */
    public synchronized void pageDidDisappear() {
        evaluateJs(this, "if(window.DRATETIA_PAGE_DID_DISAPPEAR) {window.DRATETIA_PAGE_DID_DISAPPEAR();}");
    }

    public void share() {
        // This relies on injectJsBridge having defined window.__CL__JSBridge first. It passes an
        // empty callbackId and channel.
        evaluateJs(this, "window.__CL__JSBridge.doShare('','');");
    }

    public static void evaluateJs(WebView webView, String jsCall) {
        // Script is run only from the main thread. Calls from any other thread return silently
        // with no error and no queueing.
        if (jsCall == null || jsCall.isEmpty() ||
                Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCall, null);
        } else {
            // Before KitKat the script goes through a javascript: url with no result. On a
            // CLWebView that url skips the http rewriting in loadUrl.
            webView.loadUrl("javascript:" + jsCall);
        }
    }

    /**
     * This is overwritten on every http or https loadUrl, including with null, so it reflects only
     * the latest such load.
     */
    private String storageTmpValue;
    /**
     * 添加其他参数，目前包括以下参数：
     *      cl_storage_tmp_value    - 客户端临时缓存数据tmpValue，由JS端自行处理读写
     *      cl_f_ua                 - 是否打开UA标记
     *
     * @param uri
     * @return  若无可添加参数，返回null
     */
    private String appendCustomParams(Uri uri) {
        Logger.info(uri.toString());

        // The value is kept here for getStorageTmpValue. The JS side reads and writes its meaning.
        storageTmpValue = uri.getQueryParameter("cl_storage_tmp_value");
        boolean uaFlag = "1".equals(uri.getQueryParameter("cl_f_ua"));

        List<String> params = new ArrayList<>();
        if (storageTmpValue != null && !storageTmpValue.isEmpty()) {
            params.add("cl_storage_tmp_value");
        }
        if (uaFlag) {
            params.add("cl_f_ua");
        }
        // Only the names of the present parameters are passed to WebParams. With neither parameter
        // present the list is empty and null is returned.
        if (params.size() > 0) {
            return WebParams.appendParams(uri, params).toString();
        }
        return null;
    }

    private List<HttpCookie> buildCookies(Context context, boolean onlyAuth, String userName,
                                          String acToken, String token) {
        // 是否登录，登录状态下必须保存acToken
        boolean isLogin = "-1".equals(userName) ? !TextUtils.isEmpty(acToken) : !TextUtils.isEmpty(userName);
        String packageName = appContext.getPackageName();
        String appName;
        // Known package labels are lowercased. A fallback AppInfo name is used as returned, and
        // Other is used when that is empty.
        if (appNames.containsKey(packageName)) {
            appName = appNames.get(packageName).toLowerCase();
        } else {
            appName = AppInfo.getAppName(appContext);
            if (TextUtils.isEmpty(appName)) {
                appName = "Other";
            }
        }
        HttpCookie appNameCookie = new HttpCookie("dratetia_appName", appName);
        HttpCookie appVersionCookie = new HttpCookie("dratetia_appVersion", AppInfo.getVersionName(context));
        HttpCookie deviceCookie = new HttpCookie("dratetia_device", Build.MODEL);
        HttpCookie osTypeCookie = new HttpCookie("dratetia_osType", "android");
        HttpCookie osVersionCookie = new HttpCookie("dratetia_osVersion", Build.VERSION.RELEASE);
        HttpCookie uuidCookie = new HttpCookie("dratetia_uuid", UuidFactory.getInstance(context).getUuid().toString());
        HttpCookie cuuidCookie = new HttpCookie("dratetia_cuuid", AppInfo.getCuuid(context));
        HttpCookie channelCookie = new HttpCookie("dratetia_appChannel", AppInfo.getChannel(context));

        // The list order is the auth cookie if a stored value exists, then the login and acToken
        // pair unless onlyAuth is set, then eight app and device cookies that are always present.
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        if (!TextUtils.isEmpty(token)) {
            HttpCookie authValueCookie = new HttpCookie("dratetia_auth", token);
            cookies.add(authValueCookie);
        }
        if (!onlyAuth) {
            HttpCookie loginCookie = new HttpCookie("dratetia_isLogin", isLogin ? "true" : "false");
            HttpCookie tokenCookie = new HttpCookie("dratetia_acToken", !isLogin ? "" : acToken);
            cookies.add(loginCookie);
            cookies.add(tokenCookie);
        }
        cookies.add(appNameCookie);
        cookies.add(appVersionCookie);
        cookies.add(deviceCookie);
        cookies.add(osTypeCookie);
        cookies.add(osVersionCookie);
        cookies.add(uuidCookie);
        cookies.add(cuuidCookie);
        cookies.add(channelCookie);
        return cookies;
    }

    protected void injectJsBridge(WebView webView) {
        // A null view is ignored. The script itself checks for an existing bridge, so repeated
        // injection on one page leaves the first bridge object in place.
        if (webView == null) {
            return;
        }
        /* Build BaseJS */
        String INJECT_JS = "(function __CL__InterceptJS(){" +
                "    if (typeof(window.__CL__JSBridge)!='undefined') {" +
                "         console.log('window.__CL__JSBridge is exist!!');" +
                "    } else {" +
                "        window.__CL__JSBridge = {" +
                "             init:function() {" +
                "                 var param = { menuShow : window.DRATETIA_SHOW_OPTION_MENU," +
                "                              menuItem : window.DRATETIA_SHOW_MENU_ITEMS" +
                " ," +
                "                              titleBarShow: window.DRATETIA_HIDE_TITLE_BAR," +
                "                              backToClose : window.DRATETIA_BACK_PRESS_TO_CLOSE" +
                "                                           };" +
                "                 prompt('__CL__JSBridge__init|'+JSON.stringify(param));" +
                "             }," +
                "            doShare:function(callbackId,channel) {" +
                "                 var defaultMessage={};" +
                "                if (typeof(window.shareData) != 'undefined') {" +
                "                    defaultMessage.title = window.shareData.fTitle;" +
                "                   defaultMessage.desc = window.shareData.fContent;" +
                "                   defaultMessage.imgUrl = window.shareData.fImgUrl;" +
                "                   defaultMessage.link = window.shareData.fLink;" +
                "                } else {" +
                "                    defaultMessage.title = document.title;" +
                "                   defaultMessage.desc = window.location.host;" +
                "                   defaultMessage.imgUrl = window.__CL__JSBridge.getShareImage();" +
                "                   defaultMessage.link = window.location.href;" +
                "                }" +
                "                 var param = { callbackId : callbackId," +
                "                              channel : channel," +
                "                              clMessage : window.DRATETIA_SHARE_DATA_CLMESSAGE," +
                "                              wxTimeline : window.DRATETIA_SHARE_DATA_WXTIMELINE," +
                "                              wxMessage : window.DRATETIA_SHARE_DATA_WXMESSAGE," +
                "                              qq : window.DRATETIA_SHARE_DATA_QQ," +
                "                              sina : window.DRATETIA_SHARE_DATA_SINA," +
                "                              sms : window.DRATETIA_SHARE_DATA_SMS," +
                "                              defaultMessage : defaultMessage," +
                "                              extra : window.DRATETIA_CUSTOM_CONFIG};" +
                "                 prompt('__CL__JSBridge__doShare|'+JSON.stringify(param));" +
                "             }," +
                "            getShareImage:function(){var imgs=document.getElementsByTagName('img');var " +
                "src='';if(imgs.length>0){for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('src')){src=imgs[i]" +
                ".getAttribute('src');break}}if(src&&src.indexOf('http')==-1){if(src[0]=='/'){if(src[1]=='" +
                "/'){src=window.location.protocol+src}else{src=window.location.protocol+'//'+window.location" +
                ".host+src}}else{var path=window.location.pathname;sppath=path.split('/');path=path.replace" +
                "(sppath[sppath.length-1],'');src=window.location.protocol+'//'+window.location" +
                ".host+path+src}}}return src}" +
                "                   };" +
                "    }" +
                "})();";
        // This uses the same main-thread rule as the other script calls, so injection from a
        // background thread is silently skipped.
        evaluateJs(webView, INJECT_JS);
    }

}
