/*
 * Turns local paths into file URI strings and leaves remote URLs unchanged.
 */
package com.dratetia.support.photomaster.util;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UriUtils {

    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (isRemoteUrl(path)) {
            return path;
        }
        if (path.startsWith("/")) {
            return "file://" + path;
        } else {
            return "file:///" + path;
        }
    }

    public static boolean isRemoteUrl(String url) {
        // Any string starting with "http" matches, which covers both http and https.
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }
}
