/*
 * Tells whether an activity, or a fragment together with its host activity, is still live.
 */
package com.dratetia.support.core.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dratetia.support.common.utils.ActivityUtils;

public class LifecycleUtils {

    public static boolean isAlive(Activity activity) {
        return !ActivityUtils.isActivityFinished(activity);
    }

    public static boolean isAlive(Fragment fragment) {
        // A fragment whose getActivity is null fails through isActivityFinished.
        return fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached()
                && isAlive(fragment.getActivity());
    }
}
