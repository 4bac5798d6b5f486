package com.dratetia.support.utils.log;

import android.util.Log;

/**
 * The one log helper of the app; every message goes out under one tag.
 */
public class Logger {
    private static final String TAG = "dratetia";

    public static void log(String msg) {
        // valueOf turns a null message into "null", since Log rejects a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // Passing e as well logs its stack trace, not just its text.
        Log.e(TAG, String.valueOf(e), e);
    }
}
