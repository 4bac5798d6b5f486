/*
 * Writes cookies into the shared WebView CookieManager for a view's url, and rebuilds a uri's
 * query so chosen parameters keep one value. The public setCookies turns cookies on, then passes
 * the view's current url to the overload that writes them.
 */
package com.dratetia.support.clwebview;

import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpCookie;
import java.util.List;

public class WebParams {

    /**
     * Sets the cookies for the page the view shows, when it is an http(s) page.
     */
    public static void setCookies(WebView webView, List<HttpCookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // The url is read from the view at call time, so a view that has not loaded a page yet
        // gives null and nothing is set.
        setCookies(webView.getUrl(), cookies);
    }

    static void setCookies(String url, List<HttpCookie> cookies) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (HttpCookie cookie : cookies) {
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
        }
    }

    /**
     * The uri with each named query parameter once; the other parameters stay as they are.
     */
    public static Uri appendParams(Uri uri, List<String> names) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (names.contains(name)) {
                // getQueryParameter gives the first value, so for names [a] the query a=1&a=2&b=3
                // becomes a=1&b=3.
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            } else {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }
}
