/*
 * Writes error messages to logcat under the fixed tag CLPhotoMaster.
 */
package com.dratetia.support.photomaster.util;

import android.util.Log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LogUtils {

    public static void logError(String text) {
        Log.e("CLPhotoMaster", text);
    }
}
