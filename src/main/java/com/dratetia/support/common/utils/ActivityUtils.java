package com.dratetia.support.common.utils;

import android.app.Activity;

import androidx.annotation.Nullable;

public class ActivityUtils {

    /**
     * True for a null, finishing or destroyed activity.
     */
    public static boolean isActivityFinished(@Nullable Activity activity) {
        // Null counts as finished, so callers need no null check of their own. isDestroyed needs
        // API 17.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
