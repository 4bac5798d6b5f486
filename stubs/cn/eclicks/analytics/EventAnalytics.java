package cn.eclicks.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the vendor's event analytics: logs the event and its values. Sends nothing.
 */
public class EventAnalytics {

    public static void onEvent(Context context, String event) {
        Log.d("EventAnalytics", event);
    }

    public static void onEvent(Context context, String event, Map<String, Double> values) {
        Log.d("EventAnalytics", event + " " + values);
    }
}
