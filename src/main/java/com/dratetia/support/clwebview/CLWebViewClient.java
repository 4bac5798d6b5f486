/*
 * A WebViewClient that passes page events to an optional listener and lets that listener decide
 * about navigation. On each page start it sets the stored cookies for the url before telling the
 * listener. On each finish it injects the bridge script, calls window.__CL__JSBridge.init(), and
 * then tells the listener. Any error, SSL error and request interception is also handed to the
 * listener. Without a listener, navigation goes ahead as normal, SSL errors cancel the load, and
 * nothing is intercepted.
 */
package com.dratetia.support.clwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpCookie;
import java.util.List;

/**
 * Forwards page events to the WebEventListener, sets the app cookies on each page, injects the JS
 * bridge when a page is done, and lets the listener rewrite or block navigations. The blank page
 * that stands behind the error page sends no page events.
 */
public class CLWebViewClient extends WebViewClient {
    private static final String BLANK = "about:blank";
    private CLWebView.WebEventListener eventListener;
    private List<HttpCookie> cookies;

    public CLWebViewClient(Context context) {
    }

    public void setEventListener(CLWebView.WebEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (BLANK.equals(url)) {
            return;
        }
        // Uses the cookie list last given to setCookies, which is null if that method was never
        // called.
        WebParams.setCookies(url, cookies);
        if (eventListener != null) {
            eventListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (BLANK.equals(url)) {
            return;
        }
        // Injection has to happen before the init call below, because init belongs to the
        // window.__CL__JSBridge object that the injected script sets up. A plain WebView gets no
        // injection but still gets the call.
        if (view instanceof CLWebView) {
            ((CLWebView) view).injectJsBridge(view);
        }
        CLWebView.evaluateJs(view, "window.__CL__JSBridge.init();");
        if (eventListener != null) {
            eventListener.onPageFinished(view, url);
        }
    }

    /**
     * The listener may keep (same url), block (null) or replace the url.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (eventListener == null) {
            return false;
        }
        // The third argument is false only while the view has no current url.
        String rewritten = eventListener.rewriteUrl(view, url, view.getUrl() != null);
        if (rewritten == null) {
            // A null result from the listener blocks the navigation, since returning true tells
            // WebView not to load it.
            return true;
        }
        // An unchanged url returns false, so the WebView loads it itself.
        if (rewritten.equals(url)) {
            return false;
        }
        // A different url is loaded by hand, and the original navigation is dropped by returning
        // true.
        view.loadUrl(rewritten);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload reduces to the string one, so every navigation goes through
        // one path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (eventListener != null) {
            eventListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (eventListener != null) {
            eventListener.onReceivedSslError(view, handler, error);
        } else {
            handler.cancel();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return eventListener == null ? null : eventListener.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This older string overload calls the listener's shouldOverrideUrl, while the request
        // overload above calls shouldInterceptRequest.
        return eventListener == null ? null : eventListener.shouldOverrideUrl(view, url);
    }
}
