package com.dratetia.support.push;

import android.app.Activity;

/**
 * The per-activity push hook: records the app context for PushUtil.
 */
public class PushManager {
    /**
     * Eagerly created, so getInstance needs no lock.
     */
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Only records the application context, and only if PushUtil has none yet; the listener is
     * untouched.
     */
    public void register(Activity activity) {
        PushUtil.getInstance().attach(activity);
    }
}
