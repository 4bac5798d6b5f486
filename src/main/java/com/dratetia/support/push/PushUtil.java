package com.dratetia.support.push;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's push entry: keeps the listener, which the push channel calls; the token and push type
 * are read from the default preferences (push_token, push_type), where the push channel stores them.
 */
public class PushUtil {
    private static final PushUtil instance = new PushUtil();
    private Context context;
    private PushListener listener;

    public static PushUtil getInstance() {
        return instance;
    }

    public void register(Context context, PushListener listener) {
        // Application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Takes its own context, so it works before register or attach; null when no token is stored.
     */
    public String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("push_token", null);
    }

    public int getPushType() {
        // Before any register or attach there is no context, so the type reads as 0.
        return context == null ? 0 : PreferenceManager.getDefaultSharedPreferences(context).getInt("push_type", 0);
    }

    /**
     * The registered listener, for the push channel to deliver tokens and notification clicks.
     */
    PushListener getListener() {
        return listener;
    }

    void attach(Context context) {
        // A context set by register wins; attach only fills a missing one.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
