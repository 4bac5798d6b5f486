/*
 * Adds a common set of query parameters to URLs whose host belongs to one of three domains, plus
 * helpers for cleaning values and dropping query parameters. appendParams checks the URL, asks
 * isOwnHost, and splices the output of buildCommonParams in before any fragment. buildCommonParams
 * collects app, device and stored location values, passing device strings through
 * stripInvalidChars first.
 */
package com.dratetia.garbageclassification.permission;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.garbageclassification.app.CustomApplication;
import com.dratetia.garbageclassification.network.util.UrlParams;
import com.dratetia.support.utils.helper.AppInfo;
import com.dratetia.support.utils.helper.UuidFactory;
import com.dratetia.support.prefs.PrefsUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public abstract class UrlUtils {

    private static final String[] skipHosts = new String[]{""};

    public static String appendParams(Context context, String pUrl) {
        if (TextUtils.isEmpty(pUrl)) {
            return pUrl;
        }
        if (context == null) {
            return pUrl;
        }

        Uri uri = Uri.parse(pUrl);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return pUrl;
        }

        for (String shost : skipHosts) {
            if (shost.equals(host.toLowerCase())) {
                return pUrl;
            }
        }

        if (isOwnHost(uri)) {
            String fragment = uri.getEncodedFragment();
            if (!TextUtils.isEmpty(fragment)) {
                // The fragment is cut out first so the parameters land in the query part, and it
                // is appended back at the end.
                pUrl = pUrl.replace("#" + fragment, "");
            }

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(pUrl);
            // "?" starts a query when there is none; "&" extends an existing one.
            if (!pUrl.contains("?")) {
                sBuilder.append("?");
            } else {
                sBuilder.append("&");
            }
            sBuilder.append(buildCommonParams(context));

            if (!TextUtils.isEmpty(fragment)) {
                sBuilder.append("#").append(fragment);

            }
            return sBuilder.toString();
        }

        return pUrl;
    }

    public static boolean isOwnHost(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        String lowerHost = host.toLowerCase();
        return matchesDomain(lowerHost, "appdomain.example")
                || matchesDomain(lowerHost, "mainsite.example")
                || matchesDomain(lowerHost, "partnersite.example");
    }

    /**
     * Matches the domain itself or any subdomain; the leading dot keeps "xmainsite.example" from
     * matching "mainsite.example".
     */
    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * City, latitude and longitude come from stored preferences and are added only when non-empty;
     * the city code is sent under two keys.
     */
    private static String buildCommonParams(Context context) {
        UrlParams params = new UrlParams();
        params.add("appVersion", AppInfo.getVersionName(context));
        params.add("openUDID", UuidFactory.getInstance(context).getUuid().toString());
        // cUDID is read through the application instance rather than the passed context, and it is
        // left out when empty.
        String cUDID = AppInfo.getCuuid(CustomApplication.Factory.getApplicationInstance());
        if (!TextUtils.isEmpty(cUDID)) {
            params.add("cUDID", cUDID);
        }
        params.add("appChannel", AppInfo.getChannel(context));
        params.add("os", "Android");
        params.add("app", "GarbageClassification");
        params.add("systemVersion", stripInvalidChars(Build.VERSION.RELEASE));
        params.add("model", stripInvalidChars(Build.MODEL).toLowerCase(Locale.getDefault()));

        String city = PrefsUtils.getString(context, "pre_location_city_code", null);
        String lat = PrefsUtils.getString(context, "pre_location_lat", null);
        String lng = PrefsUtils.getString(context, "pre_location_lng", null);
        if (!TextUtils.isEmpty(city)) {
            params.add("gd_citycode", city);
            params.add("_cityCode", city);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.add("gd_lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            params.add("gd_lng", lng);
        }
        return params.toQueryString();
    }

    private static final Pattern invalidCharsPattern = Pattern.compile("[#%&+=?\\s]");

    /**
     * Removes #, %, &, +, =, ? and all whitespace, then trims; for example, "Pixel 7 Pro" becomes
     * "Pixel7Pro". Null or empty input is returned unchanged.
     */
    public static String stripInvalidChars(String s) {
        if (!TextUtils.isEmpty(s)) {
            Matcher m = invalidCharsPattern.matcher(s);

            return m.replaceAll("").trim();
        } else {
            return s;
        }
    }

    /**
     * Returns null when OkHttp cannot parse the URL or the builder throws IllegalStateException;
     * matching parameters are removed by both their decoded and their encoded name.
     */
    @Nullable
    public static String removeQueryParam(@NonNull String url, @NonNull String queryParamName) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            try {
                HttpUrl newUrl = httpUrl.newBuilder().removeAllQueryParameters(queryParamName).removeAllEncodedQueryParameters(queryParamName).build();
                return newUrl.toString();
            } catch (IllegalStateException exception) {
                return null;
            }
        } else {
            return null;
        }
    }
}
