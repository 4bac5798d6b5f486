package cn.eclicks.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's screen analytics: logs each screen's resume and its time on pause.
 * Sends nothing.
 */
public class AnalyticsAgent {
    private static final Map<String, Long> resumed = new HashMap<>();

    public static void onResume(Context context) {
        resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
        Log.d("AnalyticsAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Long start = resumed.remove(context.getClass().getName());
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.d("AnalyticsAgent", "pause " + context.getClass().getSimpleName() + " after " + duration + " ms");
    }
}
